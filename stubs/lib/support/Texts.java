// Stand-in for the library's string helper.
package support;

public final class Texts {
    private Texts() {
    }

    public static String join(String first, String second) {
        return first + second;
    }
}
