package shop;

import java.util.LinkedList;
import java.util.List;

/** Fixture that the tests scan and search; compiled with the test sources. */
public class Cart {
    private int total;

    public void add(String item) {
        total += item.length();
    }

    public void keep(List<String> items, String item) {
        // Receiver is a parameter, so its argument CFG starts at FROM_ARG.
        items.add(item);
    }

    public List<String> fresh() {
        // Gives the search a concrete LinkedList type behind the List.
        List<String> items = new LinkedList<>();
        items.add("x");
        return items;
    }
}
