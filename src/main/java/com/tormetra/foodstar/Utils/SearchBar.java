/*
 * Wires an EditText to a sticky-header list so that every edit replaces the list's adapter with
 * one built over a filtered copy of the section list. filter keeps a section header only when at
 * least one matching item follows it. Item names match by case-insensitive substring after
 * removeaccents strips diacritics from both sides. The source list is never changed; every filter
 * call returns a new ArrayList.
 */
package com.tormetra.foodstar.Utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.tormetra.foodstar.Adapters.WTEBarsAdapter;
import com.tormetra.foodstar.Adapters.WTERestaurantsAdapter;
import com.tormetra.foodstar.Adapters.WTESnacksAdapter;
import com.tormetra.foodstar.Model.MenuItemTypeModel;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.Model.WhatToEatModel;
import com.tormetra.foodstar.Model.WhatToEatSection;
import com.tormetra.foodstar.Model.WhereToEatModel;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SearchBar {

    /**
     * type picks the adapter: 1 restaurants, 2 bars, 3 snacks; any other value leaves the list
     * alone. On each edit, beforeTextChanged first shows the full list, then onTextChanged and
     * afterTextChanged both set a filtered adapter for the new text, so three adapters are built
     * per change. categoria is always false here, so entries are read as WhereToEatModel headers
     * and RestaurantModel items.
     */
    public static void setSearch(final Context context, final EditText searchInput, final ArrayList<WhatToEatSection> list, final StickyListHeadersListView stickyListView, final int type) {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                switch (type) {
                    case 1:
                        WTERestaurantsAdapter wteRestaurantsAdapter = new WTERestaurantsAdapter(context, list);
                        stickyListView.setAdapter(wteRestaurantsAdapter);
                        break;
                    case 2:
                        WTEBarsAdapter wteBarsAdapter = new WTEBarsAdapter(context, list);
                        stickyListView.setAdapter(wteBarsAdapter);
                        break;
                    case 3:
                        WTESnacksAdapter wteSnacksAdapter = new WTESnacksAdapter(context, list);
                        stickyListView.setAdapter(wteSnacksAdapter);
                        break;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                switch (type) {
                    case 1:
                        WTERestaurantsAdapter wteRestaurantsAdapter = new WTERestaurantsAdapter(context, filter(s.toString(), list, false));
                        stickyListView.setAdapter(wteRestaurantsAdapter);
                        break;
                    case 2:
                        WTEBarsAdapter wteBarsAdapter = new WTEBarsAdapter(context, filter(s.toString(), list, false));
                        stickyListView.setAdapter(wteBarsAdapter);
                        break;
                    case 3:
                        WTESnacksAdapter wteSnacksAdapter = new WTESnacksAdapter(context, filter(s.toString(), list, false));
                        stickyListView.setAdapter(wteSnacksAdapter);
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                switch (type) {
                    case 1:
                        WTERestaurantsAdapter wteRestaurantsAdapter = new WTERestaurantsAdapter(context, filter(s.toString(), list, false));
                        stickyListView.setAdapter(wteRestaurantsAdapter);
                        break;
                    case 2:
                        WTEBarsAdapter wteBarsAdapter = new WTEBarsAdapter(context, filter(s.toString(), list, false));
                        stickyListView.setAdapter(wteBarsAdapter);
                        break;
                    case 3:
                        WTESnacksAdapter wteSnacksAdapter = new WTESnacksAdapter(context, filter(s.toString(), list, false));
                        stickyListView.setAdapter(wteSnacksAdapter);
                        break;
                }
            }
        });
    }

    /**
     * Example with [SecA, "Café", "Bar", SecB, "Pizza"] and query "cafe": SecA is added, "café"
     * becomes "cafe" and matches, "Bar" fails. At SecB the last entry is an item, so SecB is
     * appended; "Pizza" fails, and the trailing SecB is removed, giving [SecA, Café].
     */
    public static ArrayList<WhatToEatSection> filter(String charText, ArrayList<WhatToEatSection> whatToEatSections, boolean categoria) {
        ArrayList<WhatToEatSection> arrayList = new ArrayList<>();
        // An empty query returns a copy of every entry, including headers with no items and
        // headers named "null".
        if (charText.length() == 0) {
            arrayList.addAll(whatToEatSections);
        } else {
            // Compare the query in the same normalized form as the item names
            String query = removeaccents(charText.toLowerCase(Locale.getDefault()));
            for (WhatToEatSection obj : whatToEatSections) {

                if (obj.isSection) {
                    // Drop the previous section header if no item matched under it
                    if (!arrayList.isEmpty()) {
                        if (arrayList.get(arrayList.size() - 1).isSection) {
                            arrayList.remove(arrayList.size() - 1);
                        }
                    }
                    // && binds tighter than ||, so this reads (categoria && A) || (!categoria &&
                    // B). A header whose name equals "null", ignoring case, is never added, and
                    // its matching items then fall under the previous kept header.
                    if (categoria && !((WhatToEatModel) obj).getNome().equalsIgnoreCase("null") ||
                            !categoria && !((WhereToEatModel) obj).getNome().equalsIgnoreCase("null")) {
                        arrayList.add(obj);
                    }
                } else {
                    if (categoria) {
                        // In category mode, items are read as MenuItemTypeModel; otherwise they
                        // are read as RestaurantModel below.
                        String nomeItem = removeaccents(((MenuItemTypeModel) obj).getNome().toLowerCase(Locale.getDefault()));
                        if (nomeItem.contains(query)) {
                            arrayList.add(obj);
                        }
                    } else {
                        String nomeRestaurant = removeaccents(((RestaurantModel) obj).getNome().toLowerCase(Locale.getDefault()));
                        if (nomeRestaurant.contains(query)) {
                            arrayList.add(obj);
                        }
                    }

                }
            }
            // At most one header can be trailing, because every header added first removes an
            // empty header before it; this drops that last one.
            if (arrayList.size() > 0) {
                if (arrayList.get(arrayList.size() - 1).isSection) {
                    arrayList.remove(arrayList.size() - 1);
                }
            }
        }
        return arrayList;
    }

    /**
     * NFD splits a letter such as "é" into "e" plus a combining accent, and the regex deletes the
     * combining marks, so "Café" becomes "Cafe". Case is untouched; callers lowercase first.
     */
    public static String removeaccents(String string) {
        return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
