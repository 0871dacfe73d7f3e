// Stand-in for Firebase Installations' exception.
package Z1;

public class c_2 extends Exception {
    public c_2() {
    }

    public c_2(String message) {
        super(message);
    }
}
