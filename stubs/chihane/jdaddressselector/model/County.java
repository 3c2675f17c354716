// Stand-in for JDAddressSelector (chihane.jdaddressselector): not served by Maven Central.
package chihane.jdaddressselector.model;

public class County {
    public String name;

    public County(String name) {
        this.name = name;
    }
}
