package shop;

/** Fixture that the tests scan and search; compiled with the test sources. */
public class Cart {
    private int total;

    public void add(String item) {
        total += item.length();
    }
}
