/*
 * Dialog for pasting a link. onCreate sets the layout and then calls initViews, which binds the
 * views, rounds their corners and hides the hint while the field has text. Confirm passes the text
 * to the TextListener and leaves the dialog open; cancel and btnKnow dismiss it. updateState
 * switches between three panels (0 input, 1 analysing, 2 failed), and it works only after onCreate
 * has run, because the view fields are null until then.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;

import app.callback.TextListener;
import app.ui.outline.RoundOutlineProvider;

import com.pelvabex.cloud.mobile.R;

public class PasteLinkDialog extends Dialog implements View.OnClickListener {

	/**
	 * These codes match cases 1 and 2 of updateState; the input panel, case 0, has no constant.
	 */
	public static int STATE_ANALYSING = 1;
	public static int STATE_FAILED = 2;

	public View container;
	public EditText linkContentEditText;

	public PasteLinkDialog(@NonNull Context context) {
		super(context, R.style.linkCustomDialog);
		// The outline providers are created here, before onCreate, so that initViews can apply
		// them. Their radii come from dimension resources in pixels.
		cornerRadius16 = new RoundOutlineProvider(context.getResources().getDimensionPixelOffset(R.dimen.dimen_16));
		cornerRadius9 = new RoundOutlineProvider(context.getResources().getDimensionPixelOffset(R.dimen.dimen_9));
		cornerRadius22 = new RoundOutlineProvider(context.getResources().getDimensionPixelOffset(R.dimen.dimen_22));
	}

	public final void initViews() {
		container = findViewById(R.id.container);
		View linkContentContainer = findViewById(R.id.linkContentContainer);
		View cancelPaste = findViewById(R.id.cancelPaste);
		View confirmPaste = findViewById(R.id.confirmPaste);
		View linkHintContainer = findViewById(R.id.linkHintContainer);

		linkContentEditText = findViewById(R.id.link_content);

		linkContentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The hint is hidden while the field has text and shown again when it is emptied.
				if (!TextUtils.isEmpty(s)) {
					linkHintContainer.setVisibility(View.GONE);
				} else {
					linkHintContainer.setVisibility(View.VISIBLE);
				}
			}
		});

		container.setOutlineProvider(cornerRadius16);
		linkContentContainer.setOutlineProvider(cornerRadius9);
		confirmPaste.setOutlineProvider(cornerRadius22);

		// The cancel button's background is built in code with a 1 dp stroke. Its corner radius is
		// half the layout height, so a 44 px height gives 22 px and fully rounded ends; this needs
		// a fixed pixel height in the layout.
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setStroke(DensityUtils.dpToPx(cancelPaste.getContext(), 1.0f),
				cancelPaste.getContext().getResources().getColor(R.color.cccccc));
		gradientDrawable.setColor(cancelPaste.getContext().getResources().getColor(R.color.translate));
		gradientDrawable.setCornerRadius(cancelPaste.getLayoutParams().height / 2.0f);
		cancelPaste.setBackground(gradientDrawable);

		cancelPaste.setOnClickListener(this);
		confirmPaste.setOnClickListener(this);

		analysingView = findViewById(R.id.linkAnalysising);

		analysisFailedView = findViewById(R.id.linkAnalysisFailedContainer);
		View btnKnow = findViewById(R.id.btnKnow);
		btnKnow.setOutlineProvider(cornerRadius22);
		btnKnow.setOnClickListener(this);
	}

	public View analysingView;
	public View analysisFailedView;
	public RoundOutlineProvider cornerRadius16;
	public RoundOutlineProvider cornerRadius9;
	public RoundOutlineProvider cornerRadius22;

	public void updateState(int state) {
		// An unknown state changes nothing. Each case shows exactly one of the three panels.
		switch (state) {
		case 0:
			container.setVisibility(View.VISIBLE);
			analysingView.setVisibility(View.GONE);
			analysisFailedView.setVisibility(View.GONE);
			break;
		case 1:
			container.setVisibility(View.GONE);
			analysingView.setVisibility(View.VISIBLE);
			analysisFailedView.setVisibility(View.GONE);
			break;
		case 2:
			container.setVisibility(View.GONE);
			analysingView.setVisibility(View.GONE);
			analysisFailedView.setVisibility(View.VISIBLE);
			break;
		}
	}

	public TextListener listener;

	public void setListener(TextListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnKnow:
		case R.id.cancelPaste:
			dismiss();
			break;
		// The dialog stays open so the caller can move it to another state or dismiss it.
		case R.id.confirmPaste:
			if (listener != null) {
				listener.onText(linkContentEditText.getText().toString());
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.paste_link_dialog);
		// The window layout is set after setContentView so the dialog fills the screen width.
		// Touches outside the dialog do not cancel it.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(false);

		// This comes last because findViewById needs the content view to be set.
		initViews();
	}
}
