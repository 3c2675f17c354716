// Stand-in for JDAddressSelector (chihane.jdaddressselector): not served by Maven Central.
package chihane.jdaddressselector.model;

public class City {
    public String name;

    public City(String name) {
        this.name = name;
    }
}
