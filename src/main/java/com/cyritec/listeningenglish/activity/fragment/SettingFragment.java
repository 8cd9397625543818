/*
 * Settings screen for the lesson text size and the translation dictionary, both kept in
 * AppPreferences. Views are bound in onViewCreated; the font size row opens a three-choice list,
 * the dictionary row opens showDictionaryChooser, and the offline checkbox saves its state. The
 * selected dictionary is stored as a JSON object string: updateDictInfo shows its "name" and
 * enables the offline checkbox only when it has a non-empty "pkg_offline", and
 * checkOfflineDictionary offers to install that package when it is missing. After dictionary or
 * checkbox changes the host activity is asked to update its cart visibility.
 */
package com.cyritec.listeningenglish.activity.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.genify.bbclearningenglish.R;
import com.cyritec.listeningenglish.activity.BaseAdActivity;
import com.cyritec.listeningenglish.preferences.AppPreferences;
import com.cyritec.listeningenglish.utils.AppInstallUtils;
import com.cyritec.listeningenglish.utils.Logger;
import com.cyritec.listeningenglish.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends BaseFragment {

    private Toolbar toolbar;
    private View layoutFontSize;
    private TextView fontSizeText;
    private View layoutDict;
    private TextView dictText;
    private CheckBox offlineCheck;
    private AppPreferences store;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    /**
     * Left empty; all view lookup happens in onViewCreated, which receives the inflated layout.
     */
    @Override
    protected void initViews(View view) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void afterLoad() {
        super.afterLoad();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        store = AppPreferences.getInstance(getContext());
        layoutFontSize = view.findViewById(R.id.layout_font_size);
        fontSizeText = view.findViewById(R.id.txt_font_size);
        layoutDict = view.findViewById(R.id.layout_dict);
        offlineCheck = view.findViewById(R.id.cb_dict_offline);
        dictText = view.findViewById(R.id.txt_dict);
        toolbar = view.findViewById(R.id.toolbar);

        toolbar.setTitle("Setting");
        updateFontSizeText();
        updateDictInfo();
        layoutFontSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFontSizeDialog();
            }
        });
        layoutDict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a new dictionary is stored, the callback refreshes the shown name, the
                // checkbox state and the install prompt.
                showDictionaryChooser(store, getContext(), new Runnable() {
                    @Override
                    public void run() {
                        updateDictInfo();
                    }
                });
            }
        });
        offlineCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is saved before the install check, so it stays on even if the
                // user answers Later.
                store.setUseDictOffline(offlineCheck.isChecked());
                if (offlineCheck.isChecked()) {
                    checkOfflineDictionary();
                }
                // Any exception, such as a ClassCastException when the host is not a
                // BaseAdActivity, is printed and ignored so the click still completes.
                try {
                    ((BaseAdActivity) getActivity()).updateCartVisibility();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mainActivity.setupDrawerToggle(toolbar);
    }

    private void updateFontSizeText() {
        // Stored values 0, 1 and 2 map to the names in showFontSizeDialog's order; any other value
        // is displayed as Small.
        switch (store.getFontSize()) {
            case 0:
                fontSizeText.setText("Small");
                break;
            case 1:
                fontSizeText.setText("Medium");
                break;
            case 2:
                fontSizeText.setText("Large");
                break;
            default:
                fontSizeText.setText("Small");
        }
    }

    private void updateDictInfo() {
        // Disabled up front so a parse error, or a dictionary without an offline package, leaves
        // the checkbox off.
        offlineCheck.setEnabled(false);
        try {
            // Throws JSONException when the stored string is not a JSON object or has no "name",
            // which skips straight to the checkbox sync below.
            JSONObject json = new JSONObject(store.getDictTranslate());
            dictText.setText(json.getString("name"));
            if (json.has("pkg_offline")) {
                if (!StringUtils.isEmpty(json.getString("pkg_offline"))) {
                    offlineCheck.setEnabled(true);
                    // The stored preference, which the checkbox is synced to below.
                    if (store.isUseDictOffline()) checkOfflineDictionary();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A disabled checkbox is shown unchecked, while the stored offline preference is left as
        // it is.
        if (offlineCheck.isEnabled()) {
            offlineCheck.setChecked(store.isUseDictOffline());
        } else {
            offlineCheck.setChecked(false);
        }
        try {
            ((BaseAdActivity) getActivity()).updateCartVisibility();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while the checkbox is disabled. When the stored dictionary names a package that
     * is not installed, a dialog offers to open its install through AppInstallUtils with the label
     * "dictionary_offline", and "Later" just closes it.
     */
    private void checkOfflineDictionary() {
        if (offlineCheck.isEnabled()) {
            try {
                JSONObject json = new JSONObject(store.getDictTranslate());
                if (json.has("pkg_offline")) {
                    final String pkg = json.getString("pkg_offline");
                    if (!AppInstallUtils.isAppInstalled(pkg, getContext())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage("Dictionary application is not installed. Install now?");
                        builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                AppInstallUtils.openInstall(getContext(), pkg, "dictionary_offline");
                            }
                        });
                        builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                        builder.show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showFontSizeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The dialog position is stored directly as the font size, so this array order must match
        // the cases in updateFontSizeText.
        builder.setItems(new String[]{"Small", "Medium", "Large"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Logger.debug("Select position dialog", String.valueOf(which));
                store.setFontSize(which);
                updateFontSizeText();
            }
        });
        builder.show();
    }

    /**
     * Static so other screens can offer the same choice with their own preferences and context.
     * Each object in the stored dictionary list is listed by its "name"; picking position i stores
     * that whole object as the translation dictionary, then runs listener if it is not null. For a
     * list of two objects named A and B, choosing B stores B's full JSON. A parse error while
     * building the names shows no dialog.
     */
    public static void showDictionaryChooser(final AppPreferences store, final Context context, final Runnable listener) {
        try {
            final JSONArray array = new JSONArray(store.getDictList());
            final int length = array.length();
            String[] arr = new String[length];
            for (int i = 0; i < length; i++) {
                arr[i] = array.getJSONObject(i).getString("name");
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setItems(arr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Logger.debug("Select position dialog", String.valueOf(which));
                    try {
                        store.setDictTranslate(array.getJSONObject(which).toString());
                        if (listener != null) listener.run();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
