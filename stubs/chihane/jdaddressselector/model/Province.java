// Stand-in for JDAddressSelector (chihane.jdaddressselector): not served by Maven Central.
package chihane.jdaddressselector.model;

public class Province {
    public String name;

    public Province(String name) {
        this.name = name;
    }
}
