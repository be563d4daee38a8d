/*
 * A clickable vertical LinearLayout that stacks an icon above a text label, configured from the
 * ComplexButton styleable attributes when built from XML. The constructor reads colours, sizes,
 * the icon, backgrounds and visibility flags into fields and applies the default values at once.
 * clicked and reset then switch between the stored click and default background and label colour.
 * They also set or clear a selected flag, which isSelected reports.
 */
package cn.com.mitano.times.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.mitano.times.R;

public class ComplexButton extends LinearLayout {
    private TextView mtextEng;
    private TextView mtextChi;
    private ImageView mImage;
    private int defaultTextColor;
    private int onClickTextColor;
    private ComplexButton self = this;
    private int onClickBackground;
    private int defaultBackground;
    private int onFocusBackground;

    /**
     * The button's own selected flag, kept apart from the View selected state; clicked sets it and
     * reset clears it.
     */
    private boolean isselected;
    private int defaultIcon;

    public ComplexButton(Context context) {

	this(context, null);

    }

    public ComplexButton(Context context, AttributeSet attrs) {

	super(context, attrs);

	isselected = false;
	defaultTextColor = 0;
	onClickTextColor = 0;
	defaultIcon = R.drawable.icon;
	onClickBackground = 0;
	defaultBackground = 0;
	onFocusBackground = 0;

	setOrientation(VERTICAL);
	setGravity(Gravity.CENTER);
	setClickable(true);
	mImage = new ImageView(context);
	// The default icon is shown until an android:src attribute replaces it below.
	mImage.setImageResource(defaultIcon);

	mtextEng = new TextView(context);
	mtextEng.setSingleLine(true);
	mtextChi = new TextView(context);
	mtextChi.setSingleLine(true);

	LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.FILL_PARENT,
		LinearLayout.LayoutParams.FILL_PARENT);

	setLayoutParams(frameLayoutParams);

	addView(mImage, new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.WRAP_CONTENT,
		LinearLayout.LayoutParams.WRAP_CONTENT));

	// Only the icon and the Chinese label are added as children, and the vertical orientation puts
	// the icon above the label.
	addView(mtextChi, new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.WRAP_CONTENT,
		LinearLayout.LayoutParams.WRAP_CONTENT));

	// Attributes are read from R.styleable.ComplexButton. The array must be recycled
	// after the last read, as done at the end.
	TypedArray typedArray = context.obtainStyledAttributes(attrs,
		R.styleable.ComplexButton);

	CharSequence text = typedArray.getText(R.styleable.ComplexButton_textchi);

	if (text != null) {
	    mtextChi.setText(text);
	}

	// Without a colour attribute the text is opaque white.
	int textColor = typedArray.getColor(R.styleable.ComplexButton_chicolor, 0xFFFFFFFF);

	mtextChi.setTextColor(textColor);
	defaultTextColor = textColor;

	textColor = typedArray.getColor(R.styleable.ComplexButton_onfocuschicolor, 0xFFFFFFFF);
	// The onfocuschicolor attribute supplies the label colour used after clicked.
	onClickTextColor = textColor;

	textColor = typedArray.getColor(R.styleable.ComplexButton_engcolor, 0xFFFFFFFF);
	mtextEng.setTextColor(textColor);

	// getDimension gives pixels; without the attribute the size is 18sp.
	float defaultSize = 18f * getResources().getDisplayMetrics().scaledDensity;
	float textSize = typedArray.getDimension(R.styleable.ComplexButton_chisize, defaultSize);
	mtextChi.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

	textSize = typedArray.getDimension(R.styleable.ComplexButton_engsize, defaultSize);
	mtextEng.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

	// -1 marks an absent dimension, since a size is used below only when it is positive.
	float iconlength = typedArray.getDimension(R.styleable.ComplexButton_iconlength, -1f);
	float iconwidth = typedArray.getDimension(R.styleable.ComplexButton_iconwidth, -1f);

	// When both sizes are set, iconlength becomes the width and iconwidth the height; one alone
	// gives a square, so iconlength 48px alone yields 48 by 48. The int cast drops any fraction.
	if (iconlength > 0 && iconwidth > 0) {
	    mImage.setLayoutParams(new LinearLayout.LayoutParams(
		    (int) iconlength, (int) iconwidth));
	} else if (iconlength > 0) {
	    mImage.setLayoutParams(new LinearLayout.LayoutParams(
		    (int) iconlength, (int) iconlength));
	} else if (iconwidth > 0) {
	    mImage.setLayoutParams(new LinearLayout.LayoutParams(
		    (int) iconwidth, (int) iconwidth));
	}

	// Falls back to the default icon id when android:src is absent.
	int id = typedArray.getResourceId(R.styleable.ComplexButton_android_src, defaultIcon);
	if (id > 0) {
	    mImage.setImageResource(id);
	} else {
	    mImage.setImageResource(defaultIcon);
	}

	defaultBackground = typedArray.getResourceId(R.styleable.ComplexButton_android_background, R.color.black);

	// When id is not positive, black is stored and no background is applied; otherwise the
	// android:background resource, or black when it is absent, is applied now.
	if (id <= 0)
	    defaultBackground = R.color.black;
	else
	    this.setBackgroundResource(defaultBackground);

	onClickBackground = typedArray.getResourceId(R.styleable.ComplexButton_onclickbackground, R.color.black);
	// In that same case the click and focus backgrounds copy the default, so clicked then applies
	// that same background.
	if (id <= 0)
	    onClickBackground = defaultBackground;

	onFocusBackground = typedArray.getResourceId(R.styleable.ComplexButton_onfocusbackground, R.color.black);
	if (id <= 0)
	    onFocusBackground = defaultBackground;

	// Visibility flags default to true; false sets GONE, so the view takes no space in the layout.
	boolean visible = typedArray.getBoolean(R.styleable.ComplexButton_imgvisible, true);
	if (!visible) {
	    mImage.setVisibility(ImageView.GONE);
	}

	visible = typedArray.getBoolean(R.styleable.ComplexButton_textchivisible, true);
	if (!visible)
	    mtextChi.setVisibility(TextView.GONE);

	visible = typedArray.getBoolean(R.styleable.ComplexButton_textengvisible, true);
	if (!visible)
	    mtextEng.setVisibility(TextView.GONE);

	typedArray.recycle();

    }

    public void setIconResource(int resId) {

	mImage.setImageResource(resId);

    }

    public void setEngText(String text) {

	mtextEng.setText(text);

    }

    private void setChiTextDefaultColor() {

	mtextChi.setTextColor(defaultTextColor);
    }

    private void setChiTextOnClickColor() {

	mtextChi.setTextColor(onClickTextColor);
    }

    public void setChiText(String text) {

	mtextChi.setText(text);

    }

    public void setIsselected() {

	isselected = true;

    }

    public void resetIsselected() {

	isselected = false;

    }

    /**
     * Overrides View.isSelected to report the flag set by clicked and cleared by reset.
     */
    public boolean isSelected() {

	return isselected;
    }

    private void setOnClickBackGround() {
	setBackgroundResource(onClickBackground);
    }

    private void setOnFocusBackGround() {

	setBackgroundResource(onFocusBackground);
    }

    private void setDefaultBackGround() {

	setBackgroundResource(defaultBackground);
    }

    @SuppressWarnings("unused")
    private boolean isChild(View view) {

	if (this == view)
	    return true;

	boolean result = false;

	for (int i = 0; i < getChildCount(); i++) {
	    View temp = this.getChildAt(i);
	    if (temp == view) {
		return true;
	    }

	    if (temp instanceof LinearLayout) {
		// result is overwritten on each pass, so the loop breaks as soon as one subtree reports a
		// match.
		result = isChild(view, (LinearLayout) temp);
	    }
	    if (result)
		break;

	}

	return result;
    }

    private boolean isChild(View view, LinearLayout parent) {
	boolean result = false;

	for (int i = 0; i < parent.getChildCount(); i++) {
	    View temp = parent.getChildAt(i);
	    if (temp == view) {
		return true;
	    }

	    if (temp instanceof LinearLayout) {
		result = isChild(view, (LinearLayout) temp);
	    }
	    if (result)
		break;

	}

	return result;
    }

    /**
     * Marks the button selected and applies the click background and label colour; reset restores
     * the defaults read in the constructor.
     */
    public void clicked() {

	setIsselected();
	setOnClickBackGround();
	setChiTextOnClickColor();
    }

    public void reset() {
	resetIsselected();
	setDefaultBackGround();
	setChiTextDefaultColor();
    }
}
