/*
 * Orders ProductGroup objects by their name field with String.compareTo, which compares UTF-16
 * code units, so uppercase names sort before lowercase ones, e.g. "Zeta" before "alpha".
 */
package se.talmevia.ui;

import java.util.Comparator;

import se.talmevia.model.ProductGroup;

final class ProductGroupComparator implements Comparator {
    final BaseActivity activity;


    @Override
    public final int compare(Object obj, Object obj1) {
        ProductGroup productgroup = (ProductGroup) obj;
        ProductGroup productgroup1 = (ProductGroup) obj1;
        return productgroup.name.compareTo(productgroup1.name);
    }

    ProductGroupComparator(BaseActivity activity) {
        this.activity = activity;
    }
}
