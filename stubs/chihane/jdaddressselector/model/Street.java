// Stand-in for JDAddressSelector (chihane.jdaddressselector): not served by Maven Central.
package chihane.jdaddressselector.model;

public class Street {
    public String name;

    public Street(String name) {
        this.name = name;
    }
}
