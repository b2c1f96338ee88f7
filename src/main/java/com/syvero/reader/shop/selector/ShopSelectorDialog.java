/*
 * Shows a dialog that fetches the shop list from the server, displays it in a list, and lets the
 * user pick a shop language. onCreateView inflates the layout and binds the view fields;
 * onViewCreated then wires the cancel button and observes the loaded data, filling errMsg on
 * failure or rv_shops on success. Choosing a different language stores it in preferences and asks
 * the hosting aShopActivity to switch, so the dialog must be shown from that activity.
 */
package com.syvero.reader.shop.selector;

import android.app.Dialog;
import androidx.lifecycle.LifecycleOwner;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.syvero.reader.AppUtils;
import com.syvero.reader.R;
import com.syvero.reader.model.LoadBooksData;
import com.syvero.reader.shop.aShopActivity;
import com.syvero.reader.shop.aShopViewModel;
import com.syvero.reader.shop.load.LoadBooksLangsAdapter;
import com.syvero.reader.compare.ErrorReporter;

public class ShopSelectorDialog extends DialogFragment {

	RecyclerView rv_shops;
	ProgressBar loading;
	TextView errMsg;
	Button btn_cancel;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		// If inflating or binding fails, the error is shown and reported and null is returned; the
		// framework then skips onViewCreated, so the unbound fields are not touched.
		try {
			v = inflater.inflate(R.layout.dialog_select_shop, container, false);
			ButterKnife.bind(this, v);
		} catch (Exception e) {
			Toast.makeText(requireContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			ErrorReporter.report(e);
		}
		return v;
	}


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aShopViewModel viewModel = ((aShopActivity) getActivity()).viewModel;
	}


	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// hide background
		Window window = dialog.getWindow();
		// A transparent window background leaves only the layout's own drawing visible instead of
		// the default dialog frame.
		window.setBackgroundDrawableResource(android.R.color.transparent);

		return dialog;
	}


	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Context c = requireContext();

		btn_cancel.setOnClickListener(v -> dismiss());

		// load shop list
		AppUtils.contentStore.getLoadBooksData(AppUtils.serverUrl + AppUtils.shopsPath).observe((LifecycleOwner) c, data -> {
			loading.setVisibility(View.GONE);
			if (data == null) {
				errMsg.setVisibility(View.VISIBLE);
				errMsg.setText(R.string.msg_something_went_wrong);
				return;
			}
			if (data.isError) {
				errMsg.setVisibility(View.VISIBLE);
				errMsg.setText(data.errMsg);
			} else {
				LoadBooksData dt = new LoadBooksData();
				dt.shops = data.shops;

				// adapter
				LoadBooksLangsAdapter adapter = new LoadBooksLangsAdapter(c, dt, false, lang -> {
					try {
						dismiss();
						// The dialog is dismissed first, so picking the current language just
						// closes it without saving or reloading.
						if (lang.equals(AppUtils.getShopLang()))
							return;
						AppUtils.prefs.edit().putString("PREF_SHOP_TAB_LANG", lang).apply();
						((aShopActivity) getActivity()).changeShopLang(lang);
					} catch (Exception e) {
						Toast.makeText(c, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
						ErrorReporter.report(e);
					}
				});

				// rv
				rv_shops.setVisibility(View.VISIBLE);
				rv_shops.setAdapter(adapter);
				rv_shops.setLayoutManager(new LinearLayoutManager(c));
				DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(c, LinearLayoutManager.VERTICAL);
				dividerItemDecoration.setDrawable(c.getDrawable(R.drawable.divider_vert_rv));
				rv_shops.addItemDecoration(dividerItemDecoration);
			}
		});
	}

}
