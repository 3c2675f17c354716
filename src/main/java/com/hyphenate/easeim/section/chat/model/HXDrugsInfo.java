/*
 * An immutable holder for the three fields that ChatRowDrugsInfo splits out of one list entry, in
 * entry order: id, name, image. Any field may be empty, because the split keeps empty fields.
 */
package com.hyphenate.easeim.section.chat.model;

/** One drug of a chat drug card ("drugsInfo" message): entries "id,name,img" joined by '*' in its "list" param. */
public class HXDrugsInfo {
    private final String id;
    private final String name;
    private final String img;

    public HXDrugsInfo(String id, String name, String img) {
        this.id = id;
        this.name = name;
        this.img = img;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }
}
