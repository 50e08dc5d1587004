package net.obrilin.inspect.Utils.Views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import net.obrilin.inspect.Utils.StringWithId;

/**
 * A Spinner that lets the user pick several entries. A tap opens a dialog with one checkbox per
 * entry; OK keeps the ticks, Cancel drops them. The spinner shows the picked labels joined by
 * ", ". Entries come either as plain labels (setEntries) or as labels with ids (setKeyEntries),
 * whose picked ids getSelectedKeys returns.
 */
public class MultiSpinner extends Spinner {

    private CharSequence[] entries = new CharSequence[0];
    private boolean[] selected = new boolean[0];
    private List<Long> keys = new ArrayList<>();
    // The one item the spinner shows: the picked labels
    private final List<String> shown = new ArrayList<>();
    private final ArrayAdapter<String> adapter;

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        shown.add("");
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, shown);
        setAdapter(adapter);
    }

    /**
     * Plain labels, none picked.
     */
    public void setEntries(String[] items) {
        entries = items;
        selected = new boolean[items.length];
        keys = new ArrayList<>();
        showSelection();
    }

    public CharSequence[] getEntries() {
        return entries;
    }

    /**
     * One flag per entry, in entry order.
     */
    public boolean[] getSelected() {
        return selected;
    }

    public void setKeyEntries(List<StringWithId> items) {
        setKeyEntries(items, new ArrayList<Long>());
    }

    /**
     * Labels with ids; the entries whose id is in selectedKeys start picked.
     */
    public void setKeyEntries(List<StringWithId> items, List<Long> selectedKeys) {
        entries = new CharSequence[items.size()];
        selected = new boolean[items.size()];
        keys = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            entries[i] = items.get(i).string;
            keys.add(items.get(i).id);
            selected[i] = selectedKeys.contains(items.get(i).id);
        }
        showSelection();
    }

    /**
     * The ids of the picked entries in entry order; empty when the entries had no ids.
     */
    public List<Long> getSelectedKeys() {
        List<Long> selectedKeys = new ArrayList<>();
        for (int i = 0; i < keys.size(); i++) {
            if (selected[i]) {
                selectedKeys.add(keys.get(i));
            }
        }
        return selectedKeys;
    }

    @Override
    public boolean performClick() {
        final boolean[] ticked = selected.clone();
        new AlertDialog.Builder(getContext())
                .setTitle(getPrompt())
                .setMultiChoiceItems(entries, ticked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        ticked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selected = ticked;
                        showSelection();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }

    private void showSelection() {
        List<CharSequence> labels = new ArrayList<>();
        for (int i = 0; i < entries.length; i++) {
            if (selected[i]) {
                labels.add(entries[i]);
            }
        }
        shown.set(0, TextUtils.join(", ", labels));
        adapter.notifyDataSetChanged();
    }
}
