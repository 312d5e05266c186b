/*
 * Builds a full-size container entirely in code, stacking four layers in one RelativeLayout: a
 * WebView, a white loading panel with a centred spinner, a white error panel with a message and a
 * retry button, and a close button pinned top right. Later children draw over earlier ones, so the
 * loading and error panels cover the WebView while they are visible. The class attaches no
 * listeners and changes no visibility after building, so callers switch the panels and wire the
 * retry and close actions through the getters. Style 0 insets the three content layers by a
 * margin; any other style fills edge to edge.
 */
package com.garvevio.opensdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvevio.opensdk.GarveVioInstaller;
import com.garvevio.opensdk.util.SdkUtils;

public class ErrorView extends LinearLayout {

	private int style;
	private WebView webView;
	private RelativeLayout pbBar;
	private View close;
	private LinearLayout layoutError;
	private TextView tvError;
	private Button btnRetry;

	public ErrorView(Context context) {
		this(context, 0);
	}

	public ErrorView(Context context, int style) {
		super(context);
		// Assigned before initViews because every margin there reads style.
		this.style = style;
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(getResources().getColor(android.R.color.transparent));
		initViews(context);
	}

	@SuppressLint("ResourceType")
	private void initViews(Context context) {
		// Base unit for all spacing, in pixels: at density 3 it is 120px, giving 40px content
		// margins (padding/3), a 120px-tall retry button with 60px side padding and a 30px top
		// margin.
		int padding = SdkUtils.dipToPx(context, 40);
		RelativeLayout.LayoutParams params;

		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		RelativeLayout layoutRoot = new RelativeLayout(context);
		layoutRoot.setLayoutParams(rootParams);
		{

			webView = new WebView(context);
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			// The web view, loading panel and error panel get the same margin so the three layers
			// line up exactly; the close button gets none and stays at the root's top-right
			// corner.
			params.setMargins(style == 0 ? padding / 3 : 0, style == 0 ? padding / 3 : 0, style == 0 ? padding / 3
					: 0, style == 0 ? padding / 3 : 0);
			webView.setLayoutParams(params);
			layoutRoot.addView(webView);

			pbBar = new RelativeLayout(context);
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			params.setMargins(style == 0 ? padding / 3 : 0, style == 0 ? padding / 3 : 0, style == 0 ? padding / 3
					: 0, style == 0 ? padding / 3 : 0);
			pbBar.setLayoutParams(params);
			// Opaque white, so while it is visible the spinner panel hides the WebView beneath it.
			pbBar.setBackgroundColor(getResources().getColor(android.R.color.white));
			{
				ProgressBar progress = new ProgressBar(context);
				params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				progress.setLayoutParams(params);
				pbBar.addView(progress);
			}
			layoutRoot.addView(pbBar);

			layoutError = new LinearLayout(context);
			layoutError.setOrientation(LinearLayout.VERTICAL);
			// Starts hidden, so at first the loading panel is the top visible layer over the web
			// view.
			layoutError.setVisibility(View.GONE);
			layoutError.setGravity(Gravity.CENTER);
			layoutError.setBackgroundColor(getResources().getColor(android.R.color.white));
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			params.setMargins(style == 0 ? padding / 3 : 0, style == 0 ? padding / 3 : 0, style == 0 ? padding / 3
					: 0, style == 0 ? padding / 3 : 0);
			layoutError.setLayoutParams(params);
			{
				tvError = new TextView(context);
				tvError.setTextSize(16);
				tvError.setTextColor(getResources().getColor(android.R.color.black));
				tvError.setText(GarveVioInstaller.MSG_NETWORK_ERROR);
				LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				tvError.setLayoutParams(tparams);
				layoutError.addView(tvError);

				btnRetry = new Button(context);
				btnRetry.setBackgroundColor(Color.parseColor("#75bfc6"));
				btnRetry.setPadding(padding / 2, 0, padding / 2, 0);
				btnRetry.setTextColor(getResources().getColor(android.R.color.white));
				btnRetry.setText(GarveVioInstaller.LABEL_RETRY);
				tparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						padding);
				tparams.setMargins(0, padding / 4, 0, 0);
				btnRetry.setLayoutParams(tparams);
				layoutError.addView(btnRetry);
			}
			layoutRoot.addView(layoutError);

			// Added last, so it draws above every other layer and gets touches in its area first,
			// whichever panel is showing.
			close = new CloseView(context);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			close.setLayoutParams(params);
			layoutRoot.addView(close);

		}
		addView(layoutRoot);
	}

	/**
	 * The getters return the child views built in the constructor, so none of them is null once
	 * construction finishes.
	 */
	public Button getBtnRetry() {
		return btnRetry;
	}

	public View getClose() {
		return close;
	}

	public LinearLayout getLayoutError() {
		return layoutError;
	}

	public View getPbBar() {
		return pbBar;
	}

	public TextView getTvError() {
		return tvError;
	}

	public WebView getWebView() {
		return webView;
	}

}
