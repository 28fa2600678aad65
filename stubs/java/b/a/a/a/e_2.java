// Stand-in for the HTTP library's response header type (name and value), as the app's code
// names it. Written for this project; not the library's code.
package b.a.a.a;

public class e_2 {
    public final String name;
    public final String value;

    public e_2(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
