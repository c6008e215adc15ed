/*
 * Checks the supply list screens against org 1's lists on the server. The openLists and openList
 * helpers get past the "Got it" prompt and open a list by name. The row helper climbs from a text
 * view to its list row, so check marks and cart icons can be found inside that row.
 */
package com.pelnonix.schoolinfocore.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.pelnonix.schoolinfocore.AppTest;
import com.pelnonix.schoolinfocore.R;

import org.junit.Test;

/**
 * The school's supply lists, their items checked off, and "buy this list" with its retailers.
 */
public class SupplyListsTest extends AppTest {

    private void openLists() {
        openFromMenu("Supply lists");
        waitForFragment(SupplyListsFragment.class);
        // Every visit to the lists passes this prompt before any list can be clicked.
        click("Got it");
    }

    private void openList(String name) {
        openLists();
        click(name);
        waitForFragment(SupplyListItemsFragment.class);
    }

    @Test
    public void buyingAListRecordsTheBuyAndOpensTheRetailer() {
        openList("Grade 6");
        find("Pencils, #2");
        click("Buy This List");
        waitForFragment(BuyThisListFragment.class);
        click("Office Depot");
        assertEquals(server.baseUrl() + "/Pages/shop-depot", waitForFragment(WebFragment.class).getUrl());
        // Exactly one buy is recorded for org 1, list 1, so a single click counts once.
        waitUntil("the buy on the server", () -> server.api().supplyListBuys(1, 1) == 1);
    }

    @Test
    public void cartOfAListShowsItsRetailers() {
        openLists();
        // The cart is the right-hand image in the list's own row, which opens the buying screen
        // without entering the list.
        click(row("Grade 7").findViewById(R.id.siaCellRightImage));
        waitForFragment(BuyThisListFragment.class);
        find("Select a retailer to order the list Grade 7");
        find("Office Depot");
    }

    @Test
    public void checkedItemsStayChecked() {
        openList("Grade 6");
        click("Spiral notebook");
        assertEquals(View.VISIBLE, check("Spiral notebook"));
        assertEquals(View.GONE, check("Pencils, #2"));
        // Leaving the list and opening it again shows that the check is kept beyond the fragment.
        back();
        click("Grade 6");
        waitForFragment(SupplyListItemsFragment.class);
        find("Spiral notebook");
        assertEquals(View.VISIBLE, check("Spiral notebook"));
    }

    /** Visibility of the check mark on the item row with this name. */
    private int check(String item) {
        return row(item).findViewById(R.id.supplyListItemCheck).getVisibility();
    }

    /** The list row showing this text. */
    private View row(String text) {
        View view = find(text);
        // The loop climbs until the parent is a RecyclerView or AdapterView, so the view returned
        // is the row itself. If the text has no such ancestor, the loop eventually reaches a
        // parent that is not a View and the cast throws.
        while (!(view.getParent() instanceof RecyclerView || view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
