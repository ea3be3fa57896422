/*
 * Orders BusinessUnit objects by their name field with String.compareTo, which compares UTF-16
 * code units, so uppercase names sort before lowercase ones, e.g. "Zeta" before "alpha".
 */
package se.talmevia.ui;

import java.util.Comparator;

import se.talmevia.model.BusinessUnit;

final class BusinessUnitComparator implements Comparator {
    final BaseActivity activity;


    @Override
    public final int compare(Object obj, Object obj1) {
        // Both arguments must be BusinessUnit instances; any other type throws ClassCastException.
        BusinessUnit businessunit = (BusinessUnit) obj;
        BusinessUnit businessunit1 = (BusinessUnit) obj1;
        return businessunit.name.compareTo(businessunit1.name);
    }

    BusinessUnitComparator(BaseActivity activity) {
        this.activity = activity;
    }
}
