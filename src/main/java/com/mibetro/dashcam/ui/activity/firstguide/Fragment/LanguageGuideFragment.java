/*
 * Shows a selectable list of languages during the device guide and applies the chosen one through
 * the presenter. The builder packs the current language and the option list into fragment
 * arguments. onViewCreated reads them back, records the current language in shared preferences and
 * wires the adapter. A row click stores the choice, enables the next button and highlights the
 * row. Pressing next moves on at once when the choice matches the current language; otherwise it
 * sends the choice to the presenter and waits for a Boolean result before advancing.
 */
package com.mibetro.dashcam.ui.activity.firstguide.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.ui.activity.firstguide.GuideFragment;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class LanguageGuideFragment extends GuideFragment {
    /**
     * Replaced by the argument list in onViewCreated; it stays empty when there are no arguments,
     * which gives the adapter zero rows.
     */
    private ArrayList<String> languages = new ArrayList<>();
    /**
     * Language the device already has; a matching selection skips the device request in
     * confirmLanguage.
     */
    private String savedLanguage = "";
    private String selectedLanguage = "";
    private LanguageAdapter languageAdapter;
    private TextView nextButton;

    @Override
    public void createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        inflater.inflate(com.mibetro.dashcam.R.layout.dc_activity_70mai_device_guide_language, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseProjectActivity) _mActivity).setTitleBarColors(getResources().getColor(com.mibetro.dashcam.R.color.dc_bg_color_f7f7f7));
        // Each resume clears the highlight and disables next, so a row must be tapped again before
        // confirming, even though selectedLanguage still holds the earlier pick.
        if (languageAdapter != null) {
            languageAdapter.setSelectedIndex(-1);
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            savedLanguage = getArguments().getString("key_param1");
            languages = getArguments().getStringArrayList("key_param2");
            // getString returns null when the key is absent, so preferences are written only when
            // a current language was passed in.
            if (savedLanguage != null) {
                // A saved value that contains the traditional Chinese label is stored as the plain
                // Chinese label; any other value is stored unchanged.
                SharedPrefsUtil.putDefault(_mActivity, "saved.app.intl.default_language",
                        savedLanguage.contains(_mActivity.getString(com.mibetro.dashcam.R.string.dc_language_traditional_chinese)) ? _mActivity.getString(com.mibetro.dashcam.R.string.dc_language_chinese) : savedLanguage);
            }
        }
        nextButton = view.findViewById(com.mibetro.dashcam.R.id.next);
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(v -> {
            confirmLanguage();
        });
        RecyclerView recyclerView = view.findViewById(com.mibetro.dashcam.R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        languageAdapter = new LanguageAdapter();
        // The listener stores the language first, then enables next, then rebinds the rows so the
        // highlight follows the tapped row.
        languageAdapter.setup(_mActivity, languages, index -> {
            selectedLanguage = languages.get(index);
            nextButton.setEnabled(true);
            languageAdapter.setSelectedIndex(index);
        });
        recyclerView.setAdapter(languageAdapter);
    }

    private void confirmLanguage() {
        // An unchanged choice shows success and advances without contacting the device.
        if (selectedLanguage != null && selectedLanguage.equals(savedLanguage)) {
            showSnack(getGuideActivity().getString(R.string.modify_success));
            showStep(LanguageGuideFragmentBuilder.class);
        } else {
            requestLanguageChange();
        }
    }

    private void requestLanguageChange() {
        showCircleProgress();
        // The selected language goes to checkDeviceName, and the subscription is registered
        // through addDisposable; the progress spinner stays up until one of the two handlers hides
        // it.
        addDisposable(getPresenter().checkDeviceName(selectedLanguage)
                .subscribe(this::onModifyResult, this::onModifyError));
    }

    private void onModifyError(Throwable throwable) throws Exception {
        hideCircleProgress();
        showSnack(getGuideActivity().getString(R.string.modify_fail));
    }

    private void onModifyResult(Boolean result) throws Exception {
        hideCircleProgress();
        // Only a true result updates savedLanguage and advances, so a later confirm of the same
        // language skips the request; a false result keeps this step and shows the failure text.
        if (result) {
            savedLanguage = selectedLanguage;
            showStep(LanguageGuideFragmentBuilder.class);
        }
        showSnack(result ? getGuideActivity().getString(R.string.modify_success)
                : getGuideActivity().getString(R.string.modify_fail));
    }

    public static class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
        private ArrayList<String> languages;
        private Context context;
        private OnLanguageSelectListener listener;
        /**
         * -1 means no row is selected, and every row is then drawn with the plain colour and a
         * hidden check mark.
         */
        private int selectedIndex = -1;

        public void setup(Context context, ArrayList<String> languages, OnLanguageSelectListener listener) {
            this.context = context;
            this.languages = languages;
            this.listener = listener;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            // The whole list is rebound so that both the previously highlighted row and the new
            // one redraw.
            notifyDataSetChanged();
        }

        public static class LanguageViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            ImageView checkView;

            public LanguageViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(com.mibetro.dashcam.R.id.name);
                checkView = itemView.findViewById(com.mibetro.dashcam.R.id.selected_iv);
            }
        }

        @NonNull
        @Override
        public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LanguageViewHolder(LayoutInflater.from(context).inflate(com.mibetro.dashcam.R.layout.dc_item_setting2, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
            String title = languages.get(position);
            // A null entry gets no text, listener or colour set in this pass.
            if (title == null) {
                return;
            }
            holder.nameView.setText(title);
            // The position is captured at bind time and passed to the listener as an index into
            // the same list the fragment reads from.
            holder.itemView.setOnClickListener(v -> onItemClick(position, v));
            // Only the row at selectedIndex gets the accent colour and a visible check; all other
            // rows get the dialog text colour and an invisible check.
            if (selectedIndex != -1) {
                holder.nameView.setTextColor(position == selectedIndex ?
                        ContextCompat.getColor(context, com.mibetro.dashcam.R.color.colorAccent) : ContextCompat.getColor(context, R.color.dialog_text));
                holder.checkView.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
            } else {
                holder.checkView.setVisibility(View.INVISIBLE);
                holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.dialog_text));
            }
        }

        private void onItemClick(int position, View view) {
            if (listener != null) {
                listener.onLanguageSelected(position);
            }
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows instead of throwing.
            return languages != null ? languages.size() : 0;
        }
    }

    public interface OnLanguageSelectListener {
        void onLanguageSelected(int position);
    }

    public static class LanguageGuideFragmentBuilder extends GuideStep<LanguageGuideFragment> {
        List<String> languages;
        String language;

        @NonNull
        @Override
        public LanguageGuideFragment createFragment() {
            LanguageGuideFragment fragment = new LanguageGuideFragment();
            Bundle args = buildArguments();
            args.putString("key_param1", language);
            // The cast requires an ArrayList instance; any other List implementation throws
            // ClassCastException here.
            args.putStringArrayList("key_param2", (ArrayList<String>) languages);
            fragment.setArguments(args);
            return fragment;
        }

        public LanguageGuideFragmentBuilder withLanguages(List<String> languages, @Nullable String language) {
            this.language = language;
            this.languages = languages;
            return this;
        }

        @Override
        public LanguageGuideFragmentBuilder setTitle4(String title) {
            super.setTitle4(title);
            return this;
        }
    }
}
