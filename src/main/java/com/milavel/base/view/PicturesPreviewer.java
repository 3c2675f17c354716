/*
 * The chosen paths sit in one list, and bind rebuilds every cell from it after each change:
 * setPaths, setMaxSelectCount, a tap on ×, or the picker's callback. Every path into the list caps
 * it at maxSelectCount, so the + tile disappears exactly when the list is full.
 */
package com.milavel.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavel.base.media.ImageGalleryActivity;
import com.milavel.base.media.SelectImageActivity;
import com.milavel.base.media.config.SelectOptions;
import com.milavel.base.utils.GlideUtitls;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Picks pictures for a form: the chosen pictures in a grid, each with a corner "×" that removes
 * it, then a "+" tile while fewer than the maximum are chosen. The tile opens the picture picker;
 * a picture opens the viewer. Java, so that both maxSelectCount and setMaxSelectCount read from
 * Kotlin.
 */
public class PicturesPreviewer extends SquareGridLayout {
    private final ArrayList<String> paths = new ArrayList<>();
    private int maxSelectCount = 9;

    public PicturesPreviewer(Context context) {
        this(context, null);
    }

    public PicturesPreviewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(4);
        bind();
    }

    /** The local paths of the chosen pictures, in the order chosen. */
    public List<String> getPaths() {
        // Returns a copy, so callers cannot change the list that bind draws from.
        return new ArrayList<>(paths);
    }

    public void setPaths(List<String> list) {
        paths.clear();
        // Nulls and empty strings are dropped and anything past the cap is ignored. With a cap of
        // 3, [a, "", b, c, d] keeps a, b and c.
        if (list != null) for (String p : list) if (p != null && !p.isEmpty() && paths.size() < maxSelectCount) paths.add(p);
        bind();
    }

    public int getMaxSelectCount() {
        return maxSelectCount;
    }

    public void setMaxSelectCount(int count) {
        // Counts below 1 become 1, and a lower cap drops the newest paths from the end. Lowering
        // the cap from 9 to 2 over five paths keeps the first two.
        maxSelectCount = Math.max(1, count);
        while (paths.size() > maxSelectCount) paths.remove(paths.size() - 1);
        bind();
    }

    private void bind() {
        removeAllViews();
        for (int i = 0; i < paths.size(); i++) addView(picture(i));
        if (paths.size() < maxSelectCount) addView(tile("+", 28, Color.parseColor("#F5F5F5"), Color.parseColor("#999999")));
    }

    private FrameLayout picture(final int index) {
        FrameLayout cell = new FrameLayout(getContext());
        ImageView iv = new ImageView(getContext());
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(iv, new FrameLayout.LayoutParams(-1, -1));
        GlideUtitls.INSTANCE.loadPhoto(getContext(), iv, paths.get(index), false);
        // The viewer gets the paths as they stand at tap time and opens at this cell's index.
        iv.setOnClickListener(v -> ImageGalleryActivity.show(getContext(), paths.toArray(new String[0]), index));
        int side = Math.round(20 * getResources().getDisplayMetrics().density);
        TextView delete = tile("×", 14, Color.parseColor("#99000000"), Color.WHITE);
        delete.setOnClickListener(v -> {
            // index was fixed when the cell was built. The bind that follows rebuilds every cell,
            // so later pictures get their new positions before another tap can happen.
            paths.remove(index);
            bind();
        });
        cell.addView(delete, new FrameLayout.LayoutParams(side, side, Gravity.TOP | Gravity.END));
        return cell;
    }

    private TextView tile(String text, int sp, int background, int color) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(background);
        bg.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        tv.setBackground(bg);
        // Only the + tile gets its listener here; the × tile, built by the same helper, gets its
        // listener in picture.
        if ("+".equals(text)) tv.setOnClickListener(v -> pick());
        return tv;
    }

    private void pick() {
        SelectOptions options = new SelectOptions.Builder()
                .setSelectCount(maxSelectCount - paths.size())
                .setHasCam(true)
                .setSelectedImages(getPaths())
                .setCallback(images -> {
                    // The cap is checked again here, so if the picker returns more than the free
                    // slots, the extras are dropped.
                    for (String p : images) if (paths.size() < maxSelectCount) paths.add(p);
                    bind();
                    return Unit.INSTANCE;
                })
                .build();
        SelectImageActivity.show(getContext(), options);
    }
}
