/*
 * Shows an in-app campaign as a full-screen activity. It picks one of four setups (full view,
 * header style, star rating or a multi-page survey) by comparing the layout id in the launching
 * intent with layout ids looked up by name. The intent also carries the campaign id, a JSON string
 * whose keys supply texts, colours, links and questions, two optional images and raw GIF bytes. A
 * user action ends in a clicked event, a deleted event, or a rating or survey response sent
 * through CampaignResponseTask, and each closing path clears the shared static visibility flag
 * before finish(). Survey answers are kept in a JSONArray that the pager's views write into and
 * that the submit button reads back.
 */
package velverix.context.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.analytics.handler.EventDispatcher;
import velverix.context.counthandler.NotificationEventReceiver;
import velverix.context.device.SdkUtils;
import velverix.ruleengine.campaign.CampaignResponseTask;
import velverix.ruleengine.pushmanager.PushIntentHandler;
import velverix.util.types.CommonTypes.CampaignTypes.CampaignType;

public class UIEventsHandler extends Activity {

	/**
	 * Static, so every instance shares it and other code can read it without a reference to the
	 * activity; onCreate sets it true, and onDestroy and each button path that calls finish() set
	 * it false.
	 */
	public static boolean isCmpgVisible = false;
	/**
	 * Layout resource id from the "resid" extra; it stays -1 only when the intent has no extras at
	 * all, while a bundle lacking the key yields 0 from getInt.
	 */
	long campaignResId = -1;
	String campaignId = "";
	String campaignData = "";
	/**
	 * Decoded from the "cmpimg1" and "cmpimg2" byte extras; a missing extra gives a null array
	 * whose length access throws, which is caught and leaves the field null. The rating setup
	 * substitutes drawable resources when these are null.
	 */
	public Bitmap mCampaignImg1 = null, mCampaignImg2 = null;
	/**
	 * Raw GIF bytes from "cmpimg3", handed undecoded to the GIF view of the full layout.
	 */
	public byte[] mCampaignGif1 = null;
	/**
	 * Set by sendClickedEvent and sendDeletedEvent so onDestroy can tell whether this display has
	 * already reported how it ended.
	 */
	public boolean isUserEventSent = false;

	/**
	 * Static star tint read by fillStarButtons and resetStarButtons; it is replaced only when a
	 * campaign supplies a non-empty "starClr", so otherwise a value set by an earlier instance
	 * remains.
	 */
	static String starColor = "";

	/**
	 * Decides whether the full layout's cancel image reports a click or a deletion.
	 */
	boolean isDismissClicked = false;

	TextView ratingLabel = null;
	/**
	 * Resource ids of star buttons 1 to 10 in order; a slot keeps -1 when its button id is not
	 * found, and the star click handlers look the buttons up through this array instead of holding
	 * the Button objects.
	 */
	int[] ratingButtonIds = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	/**
	 * Star count reported by sendRatingEvent; it stays 0 when submit is tapped before any star.
	 */
	int selectedRating = 0;

	/**
	 * One label per star from the "starRatingText" array; tapping star k shows entry k-1 when the
	 * list has that many entries.
	 */
	private List<String> ratingTexts = new ArrayList<String>();

	/**
	 * The survey edit text that last gained focus, and its input type saved while the pager
	 * scrolls so it can be put back when the pager settles.
	 */
	private EditText focusedEditText = null;
	private int focusedInputType = InputType.TYPE_NULL;

	/**
	 * Survey questions from the "q" key and a parallel array holding one {i, t} object per
	 * question: i is the chosen option index, -1 when none, and t the typed text.
	 */
	JSONArray questions = null;
	JSONArray answers = null;

	/**
	 * Stores the tint in the static field and returns the same string unchanged.
	 */
	private String setStarColor(String starClr) {
		starColor = starClr;
		return starClr;
	}

	/**
	 * Reports the campaign as dismissed. The payload map gets camp_type=transactional only when
	 * the campaign JSON has a cmd equal to "#transactional" ignoring case; if campaignData does
	 * not parse, an empty map is sent.
	 */
	private void sendDeletedEvent() {
		// Set before sending, so onDestroy does not send a second deleted event even if dispatch
		// throws.
		isUserEventSent = true;
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			try {
				JSONObject cData = new JSONObject(campaignData);
				String cmd = cData.optString("cmd", "");
				if (cmd != null && cmd.length() > 0) {
					if (cmd.equalsIgnoreCase("#transactional")) {
						map.put("camp_type", "transactional");
					}
				}
			} catch (Exception ex) {
			}
			EventDispatcher.sendEventAsync(CampaignType.CmpTypeDeleted.getEventName(), campaignId, map, getApplicationContext());
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the intent, decodes the images, then chooses a setup by layout id; any exception is
	 * logged and the activity keeps whatever content was set before it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			isCmpgVisible = true;
			// Title removal and the fullscreen flag must come before setContentView, since a
			// window feature cannot be requested once content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				campaignResId = bundle.getInt("resid");
				campaignId = bundle.getString("cmpid");

				String camData = bundle.getString("cmpdata");
				// Placeholders in the campaign JSON are substituted once here, so every later
				// parse of campaignData sees the replaced text.
				campaignData = SdkUtils.replacePlaceholders(camData, getApplicationContext());
				try {
					byte[] byteArray = getIntent().getByteArrayExtra("cmpimg1");
					mCampaignImg1 = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
				} catch (Exception e) {
				}
				try {
					byte[] byteArray = getIntent().getByteArrayExtra("cmpimg2");
					mCampaignImg2 = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
				} catch (Exception e) {
				}
				try {
					mCampaignGif1 = getIntent().getByteArrayExtra("cmpimg3");
				} catch (Exception e) {
				}
			}
			// PushNotifier.getResourceId resolves a resource by type and name; throughout this
			// class a result of 0 is treated as not found.
			int ALERT_DIALOG_FULL_LAYOUT = PushNotifier.getResourceId(this, "layout", "appice_sdk_inappfullview");
			int ALERT_DIALOG_MINI_LAYOUT = PushNotifier.getResourceId(this, "layout", "appice_sdk_inappminiview");
			int ALERT_DIALOG_HEADER_LAYOUT = PushNotifier.getResourceId(this, "layout", "appice_sdk_inappheaderview");
			int ALERT_DIALOG_FOOTER_LAYOUT = PushNotifier.getResourceId(this, "layout", "appice_sdk_inappfooterview");
			int ALERT_DIALOG_RATING_LAYOUT = PushNotifier.getResourceId(this, "layout", "appice_sdk_ratingview");
			int ALERT_DIALOG_SURVEY_LAYOUT = PushNotifier.getResourceId(this, "layout", "appice_sdk_inappsurveyview");

			// The 0 check keeps a missing layout resource from matching a missing resid.
			if (ALERT_DIALOG_FULL_LAYOUT != 0 && campaignResId == ALERT_DIALOG_FULL_LAYOUT) {
				setContentView(ALERT_DIALOG_FULL_LAYOUT);
				setupFullView();
			} else if (campaignResId != ALERT_DIALOG_MINI_LAYOUT
					&& campaignResId != ALERT_DIALOG_HEADER_LAYOUT
					&& campaignResId != ALERT_DIALOG_FOOTER_LAYOUT) {
				// Reached for any resid that is none of the full, mini, header and footer layouts;
				// a resid that is also neither rating nor survey leaves the activity with no
				// content view.
				if (ALERT_DIALOG_RATING_LAYOUT != 0 && campaignResId == ALERT_DIALOG_RATING_LAYOUT) {
					setContentView(ALERT_DIALOG_RATING_LAYOUT);
					setupRatingView();
				} else if (ALERT_DIALOG_SURVEY_LAYOUT != 0 && campaignResId == ALERT_DIALOG_SURVEY_LAYOUT) {
					setContentView(ALERT_DIALOG_SURVEY_LAYOUT);
					setupSurveyView();
				}
			} else {
				// Mini, header and footer layouts share the header setup, and the resid itself is
				// the layout to inflate.
				setContentView((int) campaignResId);
				setupHeaderView();
			}

		} catch (Exception e) {
			SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
		}
	}

	/**
	 * Sends a deleted event only when no button has already reported the outcome, which covers
	 * closing by back press or by the system.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			isCmpgVisible = false;
			if (isUserEventSent == false) {
				sendDeletedEvent();
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Gives each listed star the tinted image 1 and tags it 0; with an empty starColor only the
	 * tags change. Star handlers pass it the stars after the tapped one.
	 */
	private void fillStarButtons(int... buttons) {
		for (int i = 0; i < buttons.length; i++) {
			Button btn = (Button) findViewById(buttons[i]);
			if (starColor != null && starColor.length() > 0)
				applyStarImage(true, btn, starColor);
			btn.setTag(new Integer(0));
		}
	}

	/**
	 * Gives each listed star image 2 without a tint and tags it 0; used for the tapped star and
	 * all stars before it. Example: tapping star 4 resets stars 1 to 4 and fills stars 5 to 10.
	 */
	private void resetStarButtons(int... buttons) {
		for (int i = 0; i < buttons.length; i++) {
			Button btn = (Button) findViewById(buttons[i]);
			if (starColor != null && starColor.length() > 0)
				applyStarImage(false, btn, starColor);
			btn.setTag(new Integer(0));
		}
	}

	/**
	 * Makes each given view visible; used to reveal stars 3 and up.
	 */
	private void showViews(View... views) {
		for (int i = 0; i < views.length; i++) {
			View btn = views[i];
			btn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * When highlighting, image 1 is tinted with starClr using SRC_ATOP; otherwise image 2 is used
	 * as is. It returns without change when the needed image is null. A malformed colour makes
	 * parseColor throw before the background is set, so the button keeps its old look and the
	 * error is logged.
	 */
	@SuppressLint("NewApi")
	private void applyStarImage(boolean isHighlight, Button btn, String starClr) {
		try {
			if (isHighlight) {
				if (mCampaignImg1 == null) {
					return;
				}
				BitmapDrawable drawable = new BitmapDrawable(mCampaignImg1);
				// setBackground exists from API 16; older versions fall back to
				// setBackgroundDrawable.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					drawable.setColorFilter(Color.parseColor(starClr), PorterDuff.Mode.SRC_ATOP);
					btn.setBackground(drawable);
				} else {
					drawable.setColorFilter(Color.parseColor(starClr), PorterDuff.Mode.SRC_ATOP);
					btn.setBackgroundDrawable(drawable);
				}
			} else {
				if (mCampaignImg2 == null) {
					return;
				}
				BitmapDrawable drawable = new BitmapDrawable(mCampaignImg2);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
					btn.setBackground(drawable);
				else
					btn.setBackgroundDrawable(drawable);
			}
		} catch (Exception e) {
			SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
		}
	}

	/**
	 * Same payload rule as sendDeletedEvent but reports a click; optString without a fallback
	 * returns an empty string for a missing key, so the length check covers that case too.
	 */
	private void sendClickedEvent() {
		isUserEventSent = true;
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			try {
				JSONObject cData = new JSONObject(campaignData);
				String cmd = cData.optString("cmd");
				if (cmd != null && cmd.length() > 0) {
					if (cmd.equalsIgnoreCase("#transactional"))
						map.put("camp_type", "transactional");
				}
			} catch (Exception ex) {
			}
			EventDispatcher.sendEventAsync(CampaignType.CmpTypeClicked.getEventName(), campaignId, map, getApplicationContext());
		} catch (Exception e) {
		}
	}

	/**
	 * Fills with the colour, rounds the corners by 17 px and strokes 1 px in the same colour so
	 * the edge matches the fill. Below API 16 the view gets a flat colour instead. parseColor
	 * throws on a malformed colour, and callers only check for non-empty.
	 */
	private void applyRoundedBackground(String bgColor, View btn) {
		int bg = Color.parseColor(bgColor);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(bg);
		drawable.setCornerRadius(17);
		drawable.setStroke(1, bg);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
			btn.setBackground(drawable);
		else
			btn.setBackgroundColor(bg);
	}

	/**
	 * A null or empty colour leaves the view unchanged; a malformed one throws from parseColor
	 * into the caller's try block.
	 */
	private void applyBackgroundColor(String bgColor, View view) {
		if (bgColor != null && bgColor.length() > 0)
			view.setBackgroundColor(Color.parseColor(bgColor));
	}

	/**
	 * Same rule as applyBackgroundColor, applied to the text colour.
	 */
	private void applyTextViewColor(String textColr, TextView txtView) {
		if (textColr != null && textColr.length() > 0)
			txtView.setTextColor(Color.parseColor(textColr));

	}

	/**
	 * Uses the survey text colour field rather than a parameter, so it only has effect after
	 * setupSurveyView has set textColor. Button is tested first because it is a TextView subclass.
	 * A bad colour is swallowed so a survey page still builds.
	 */
	private void applyTextColor(View view) {
		try {
			if (textColor != null && textColor.length() > 0) {
				if (view instanceof Button) {
					((Button) view).setTextColor(Color.parseColor(textColor));
				} else if (view instanceof TextView) {
					((TextView) view).setTextColor(Color.parseColor(textColor));
				} else if (view instanceof EditText) {
					((EditText) view).setTextColor(Color.parseColor(textColor));
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Sends the selected star count as a string, with the campaign id in a one-element list.
	 */
	private void sendRatingEvent() {
		try {
			String appId = campaignId;
			ArrayList<String> list = new ArrayList<String>();
			list.add(appId);
			CampaignResponseTask task = new CampaignResponseTask(getApplicationContext(), list, CampaignType.CmpTypeRating,
					selectedRating + "");
			// From API 11, executeOnExecutor with the thread pool keeps this task from queueing
			// behind other AsyncTasks on the default serial executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				task.execute();
		} catch (Exception e) {
		}
	}

	/**
	 * Builds [{campid, response:[{qid, value, extra}, ...]}] with one response per answer.
	 * Example: for a question with three options, an Other pick stored as i=3 gives value "other"
	 * with the typed text in extra, i=1 gives qo[1].ot with an empty extra, and i=-1 (free text,
	 * or nothing chosen) gives the typed text as value.
	 */
	private void sendSurveyEvent() {
		try {
			String appId = campaignId;
			ArrayList<String> list = new ArrayList<String>();
			list.add(appId);
			JSONArray jArray = new JSONArray();
			try {
				JSONObject jobj = new JSONObject();
				jobj.put("campid", appId);
				JSONArray jres = new JSONArray();
				for (int i = 0; i < answers.length(); i++) {
					JSONObject ans = answers.getJSONObject(i);
					if (ans != null) {
						JSONObject ques = questions.getJSONObject(i);
						JSONObject jsonob = new JSONObject();
						// qid carries the question text from "qt".
						jsonob.put("qid", ques.getString("qt"));
						int opt = ans.getInt("i");
						String str = ans.getString("t");
						JSONArray qo = ques.optJSONArray("qo");
						// The Other radio is tagged with the option count, so any index at or past
						// the end means Other; with no qo array every non-negative index counts as
						// Other, while -1 falls to the else branch.
						if (opt >= (qo != null ? qo.length() : 0)) {
							jsonob.put("value", "other");
							jsonob.put("extra", str);
						} else {
							String value = (opt == -1) ? str : ques.getJSONArray("qo").getJSONObject(opt)
									.getString("ot");
							jsonob.put("value", value);
							jsonob.put("extra", "");
						}
						jres.put(jsonob);
					}
				}
				jobj.put("response", jres);
				jArray.put(jobj);

			} catch (Exception ex) {
			}
			// If building the response threw, jArray is still empty here and that empty array is
			// sent.
			CampaignResponseTask task = new CampaignResponseTask(getApplicationContext(), list, CampaignType.CmpTypeSurvey,
					jArray);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				task.execute();
		} catch (Exception e) {

		}
	}

	/**
	 * Keeps one survey edit text's answer in answers: every text change and every focus loss
	 * writes the text into the t field at the question index stored on the view under
	 * questionTagKey.
	 */
	private class AnswerWatcher implements TextWatcher {
		private EditText editText;

		private AnswerWatcher(EditText editText) {
			this.editText = editText;
			// Gaining focus records the field for pageChangeListener, asks for the soft keyboard
			// and moves the cursor to the end of the text.
			this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					try {
						EditText edt = (EditText) view;
						if (hasFocus) {
							focusedEditText = edt;
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(focusedEditText, InputMethodManager.SHOW_IMPLICIT);
							((EditText) view).setSelection(((EditText) view).getText().length());
						} else {
							saveAnswer(edt.getText().toString());
						}
					} catch (Exception ex) {
					}
				}
			});
		}

		/**
		 * The question index is read from the view tag at call time, so the tag only has to be
		 * present once the user edits; a missing tag or answer object makes this a silent no-op.
		 */
		private void saveAnswer(String str) {
			try {
				int index = (Integer) editText.getTag(questionTagKey);
				JSONObject quest = answers.optJSONObject(index);
				quest.put("t", str);
				answers.put(index, quest);
			} catch (Exception ex) {
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				saveAnswer(s.toString());
			} catch (Exception ex) {
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	/**
	 * Builds one page per question from a ScrollView layout and restores earlier choices from
	 * answers, so a page rebuilt after being swiped out of range shows the same selection and
	 * text.
	 */
	class SurveyPagerAdapter extends PagerAdapter {

		private JSONArray questions;
		private int layoutId;
		private Context context;

		public SurveyPagerAdapter(JSONArray questions, int layoutId, Context context) {
			this.questions = questions;
			this.layoutId = layoutId;
			this.context = context;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			try {
				// Pages are always ScrollViews, matching what instantiateItem inflates.
				container.removeView((ScrollView) object);
			} catch (Exception ex) {
			}
		}

		@Override
		public int getCount() {
			// One page per question; questions must be non-null by the time the pager asks for the
			// count.
			return questions.length();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			try {
				LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				// Inflated without a parent because the pager adds it below; returning the layout
				// itself lets isViewFromObject match by identity.
				ScrollView layout = (ScrollView) inflater.inflate(layoutId, null);
				if (layout != null) {
					try {
						JSONObject question = questions.optJSONObject(position);
						if (question != null) {
							String qt = question.optString("qt", "");
							if (qt != null) {
								int QUESTION_TEXTVIEW_ID = PushNotifier.getResourceId(context, "id", "headerTitle");
								if (QUESTION_TEXTVIEW_ID != 0) {
									TextView questionText = (TextView) layout.findViewById(QUESTION_TEXTVIEW_ID);
									if (questionText != null) {
										applyTextColor(questionText);
										questionText.setText(qt);
									}
								}
							}

							// Maps the question type: "textinput" becomes free text with the edit
							// field forced on, "radiobuttonchoice" becomes radio, and any other
							// value hides the radio group and shows the field only when "oo" is
							// true.
							String type = question.optString("t", "");
							boolean isOtherOption = question.optBoolean("oo", false);
							if (type != null && type.length() > 0) {
								if (type.equalsIgnoreCase("textinput")) {
									isOtherOption = true;
									type = "free";
								} else if (type.equalsIgnoreCase("radiobuttonchoice")) {
									type = "radio";
								} else {
									type = "";
								}
							} else {
								type = "";
							}
							// answers was filled with one object per question before the adapter
							// was created, so each position has something to restore from.
							JSONObject answer = answers.optJSONObject(position);
							int answerIndex = answer.optInt("i");
							String answerText = answer.optString("t", "");

							int RADIOBUTTON_GROUP_ID = PushNotifier.getResourceId(context, "id", "radioGroup");
							boolean isAddOtherOption = false;
							if (RADIOBUTTON_GROUP_ID != 0) {
								RadioGroup radioGroup = (RadioGroup) layout.findViewById(RADIOBUTTON_GROUP_ID);
								if (radioGroup != null) {
									if (type.equals("radio")) {
										radioGroup.setVisibility(View.VISIBLE);
										JSONArray options = question.optJSONArray("qo");
										// Declared outside the loop so that afterwards it equals
										// the option count, which becomes the Other radio's index.
										// Skipped options still advance it, keeping indexes
										// aligned with qo positions as sendSurveyEvent expects.
										int index = 0;
										if (options != null && options.length() > 0) {
											for (index = 0; index < options.length(); index++) {
												JSONObject option = options.optJSONObject(index);
												if (option != null) {
													String optText = option.optString("ot");
													if (optText != null && optText.length() > 0) {
														RadioButton radioButton = new RadioButton(context);
														applyTextColor(radioButton);
														radioButton.setText(optText);
														// Question position, option index and the page's
														// edit text are stored as view tags, so each click
														// listener reads them from the tapped view instead
														// of capturing loop variables.
														radioButton.setTag(questionTagKey, new Integer(position));
														radioButton.setTag(optionTagKey, new Integer(index));
														if (answerIndex == index) {
															radioButton.setChecked(true);
														}
														int EDITWIDGEID = PushNotifier.getResourceId(context, "id", "editText");
														if (EDITWIDGEID != 0) {
															EditText editText = (EditText) layout
																	.findViewById(EDITWIDGEID);
															radioButton.setTag(editTextTagKey, editText);
														}
														// Choosing a listed option disables the Other text
														// field and stores the option index; any text
														// already typed stays in t, but sendSurveyEvent
														// ignores it because the index is in range.
														radioButton.setOnClickListener(new View.OnClickListener() {

															@Override
															public void onClick(View v) {
																RadioButton radioBtn = (RadioButton) v;
																int questionIndex = (Integer) radioBtn.getTag(questionTagKey);

																// Disable the edit text view
																EditText editText = (EditText) radioBtn.getTag(editTextTagKey);
																editText.setEnabled(false);

																int optionIndex = (Integer) radioBtn.getTag(optionTagKey);
																try {
																	JSONObject answer = (JSONObject) answers.get(questionIndex);
																	answer.put("i", optionIndex);
																	answers.put(questionIndex, answer);
																} catch (Exception ex) {
																}
															}
														});
														radioGroup.addView(radioButton);
													}
												}
											}
										}
										// Other is added after the listed options; when it was the
										// stored choice, isAddOtherOption makes the field enabled
										// again below.
										if (isOtherOption) {
											RadioButton radioButton = new RadioButton(context);
											applyTextColor(radioButton);
											radioButton.setText("Other");
											radioButton.setTag(questionTagKey, new Integer(position));
											radioButton.setTag(optionTagKey, new Integer(index));
											if (answerIndex == index) {
												radioButton.setChecked(true);
												isAddOtherOption = true;
											}
											int EDITWIDGEID = PushNotifier.getResourceId(context, "id", "editText");
											if (EDITWIDGEID != 0) {
												EditText editText = (EditText) layout.findViewById(EDITWIDGEID);
												applyTextColor(editText);
												radioButton.setTag(editTextTagKey, editText);
											}
											// Choosing Other enables the field and stores the
											// past-the-end index that sendSurveyEvent reads as
											// "other".
											radioButton.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													RadioButton radioBtn = (RadioButton) v;
													int questionIndex = (Integer) radioBtn.getTag(questionTagKey);
													int optionIndex = (Integer) radioBtn.getTag(optionTagKey);

													// Enable the edit text view
													EditText editText = (EditText) radioBtn.getTag(editTextTagKey);
													editText.setEnabled(true);
													editText.setFocusable(true);

													try {
														JSONObject answer = (JSONObject) answers.get(questionIndex);
														answer.put("i", optionIndex);
														answers.put(questionIndex, answer);

													} catch (Exception ex) {
													}
												}
											});
											radioGroup.addView(radioButton);
										}
									} else {
										radioGroup.setVisibility(View.GONE);
									}
								}
							}
							// The field starts disabled and its saved text is restored before the
							// watcher is attached, so restoring the text does not trigger a save.
							int EDITWIDGEID = PushNotifier.getResourceId(context, "id", "editText");
							if (EDITWIDGEID != 0) {
								EditText editText = (EditText) layout.findViewById(EDITWIDGEID);
								applyTextColor(editText);
								editText.setTag(questionTagKey, new Integer(position));
								editText.setEnabled(false);
								editText.setText(answerText);
								if (isAddOtherOption) {
									editText.setEnabled(true);
								}
								editText.addTextChangedListener(new AnswerWatcher(editText));
								if (editText != null) {

									if (isOtherOption) {
										editText.setVisibility(View.VISIBLE);
										// A free-text question has no Other radio to enable the
										// field, so it is enabled here.
										if (!type.equals("radio")) {
											editText.setFocusable(true);
											editText.setEnabled(true);
										}
										String hint = question.optString("st", "");
										if (hint != null && hint.length() > 0)
											editText.setHint(hint);
									} else {
										editText.setVisibility(View.GONE);
									}
								}
							}
						}
					} catch (Exception ex) {
					}
				}
				((ViewPager) container).addView(layout);
				return layout;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are their own keys, since instantiateItem returns the inflated view.
			return view == object;
		}
	}

	/**
	 * Survey background colour from "bgclr"; the full and header setups use local variables of the
	 * same name instead.
	 */
	private String bgColor = "#ffffff";
	/**
	 * View-tag keys for question index, option index and the page's edit text; setupSurveyView
	 * replaces the -1 defaults with the ids named tag1, tag2 and tag3 before the adapter builds
	 * any page.
	 */
	private int questionTagKey = -1;
	private int optionTagKey = -1;
	private int editTextTagKey = -1;

	/**
	 * Page last selected, read by the Next button to advance by one.
	 */
	private int currentPage = 0;

	/**
	 * Hides the keyboard while the pager moves and swaps Next for Submit on the last page.
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// When scrolling settles, the input type saved during the scroll is put back so the
			// focused field accepts typing again.
			if (arg0 == ViewPager.SCROLL_STATE_IDLE && focusedEditText != null && focusedInputType != InputType.TYPE_NULL)
				focusedEditText.setInputType(focusedInputType);
		}

		@Override
		public void onPageScrolled(int pagePosition, float arg1, int arg2) {
			try {
				if (focusedEditText != null) {
					// With a single question the pager never moves, so the field is left alone.
					if (questions.length() > 1) {
						// The type is saved only while it is not TYPE_NULL, so later scroll
						// callbacks, which see the field already nulled, keep the real type.
						if (focusedEditText.getInputType() != InputType.TYPE_NULL)
							focusedInputType = focusedEditText.getInputType();
						focusedEditText.setInputType(InputType.TYPE_NULL);
						InputMethodManager imm = (InputMethodManager) UIEventsHandler.this
								.getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(focusedEditText.getWindowToken(), 0); // Hide soft keyboard.
					}
				}
			} catch (Exception ex) {
			}
		}

		@Override
		public void onPageSelected(int pagePosition) {
			currentPage = pagePosition;
			try {
				View nxtBtn = null;
				final int SAVE_BUTTON_ID = PushNotifier.getResourceId(UIEventsHandler.this, "id", "actionButton");
				final int NEXT_BUTTON_ID = PushNotifier.getResourceId(UIEventsHandler.this, "id", "nextButton");
				// Example: with three questions, pages 0 and 1 show Next and page 2 shows Submit.
				if (pagePosition == (questions.length() - 1)) {
					if (SAVE_BUTTON_ID != 0) {
						((Button) UIEventsHandler.this.findViewById(SAVE_BUTTON_ID)).setVisibility(View.VISIBLE);
					}
					if (NEXT_BUTTON_ID != 0) {
						nxtBtn = UIEventsHandler.this.findViewById(NEXT_BUTTON_ID);
						((Button) nxtBtn).setVisibility(View.GONE);
					}
				} else {
					if (NEXT_BUTTON_ID != 0) {
						((Button) UIEventsHandler.this.findViewById(NEXT_BUTTON_ID)).setVisibility(View.VISIBLE);
					}
					if (SAVE_BUTTON_ID != 0) {
						nxtBtn = UIEventsHandler.this.findViewById(SAVE_BUTTON_ID);
						((Button) nxtBtn).setVisibility(View.GONE);
					}
				}
			} catch (Exception ex) {
			}
		}
	};

	private boolean isSurvey = false;

	/**
	 * Fills the full layout from the keys bgc, nh, htc, nd, dtc, aurl, at, atc and sa; each widget
	 * is looked up by name and skipped when its id is 0, and any exception ends the setup
	 * silently.
	 */
	private void setupFullView() {
		String notificationHead = "";
		String notificationDetail = "";
		String actionLink = "";
		String contentButton = "";
		String contentButtonColor = "";
		String bgColor = "";
		String headerTextColor = "";
		String detailTextColor = "";
		boolean hideButton = true;
		JSONObject cData = null;
		try {
			cData = new JSONObject(campaignData);
		} catch (Exception ex) {
		}

		try {
			int RELATIVE_LAYOUT_ID = PushNotifier.getResourceId(this, "id", "relativeLayout2");
			if (RELATIVE_LAYOUT_ID != 0) {
				RelativeLayout rLayout = (RelativeLayout) findViewById(RELATIVE_LAYOUT_ID);
				if (cData != null) {
					try {
						bgColor = cData.optString("bgc", "");
					} catch (Exception ex) {
					}
				}
				applyBackgroundColor(bgColor, rLayout);
			}

			int HEADER_TXT_ID = PushNotifier.getResourceId(this, "id", "headerTitle");
			if (HEADER_TXT_ID != 0) {
				TextView headerTxt = (TextView) findViewById(HEADER_TXT_ID);
				if (cData != null) {
					try {
						notificationHead = cData.optString("nh", "");
						headerTextColor = cData.optString("htc", "");
					} catch (Exception ex) {
					}
					// The header colour and text are applied only when the campaign JSON parsed.
					applyTextViewColor(headerTextColor, headerTxt);
					headerTxt.setText(notificationHead);
				}
			}

			int SUB_HEADER_TXT_ID = PushNotifier.getResourceId(this, "id", "headerSubTitle");
			if (SUB_HEADER_TXT_ID != 0) {
				TextView headerSubTxt = (TextView) findViewById(SUB_HEADER_TXT_ID);
				if (cData != null) {
					try {
						notificationDetail = cData.optString("nd", "");
						detailTextColor = cData.optString("dtc", "");
					} catch (Exception ex) {
					}
				}
				applyTextViewColor(detailTextColor, headerSubTxt);
				headerSubTxt.setText(notificationDetail);
			}

			// textView1 is hidden when both the heading and the detail are empty; otherwise it
			// keeps its layout visibility.
			if ((notificationHead != null && notificationHead.length() > 0)
					|| (notificationDetail != null && notificationDetail.length() > 0)) {
			} else {
				final TextView textView1 = (TextView) findViewById(PushNotifier.getResourceId(this, "id", "textView1"));
				textView1.setVisibility(View.INVISIBLE);
			}

			int EXPANDED_IMAGE_ID = PushNotifier.getResourceId(this, "id", "expandedImg");
			if (EXPANDED_IMAGE_ID != 0) {
				try {
					ImageView imgView = (ImageView) findViewById(EXPANDED_IMAGE_ID);
					if (mCampaignImg1 != null) {
						BitmapDrawable drawable = new BitmapDrawable(mCampaignImg1);
						imgView.setBackgroundDrawable(drawable);
						imgView.setVisibility(View.VISIBLE);
					} else {
						imgView.setVisibility(View.GONE);
					}
				} catch (Exception ex) {
				}
			}
			int EXPANDED_GIF_ID = PushNotifier.getResourceId(this, "id", "expandedGif");
			if (EXPANDED_GIF_ID != 0) {
				try {
					AnimatedGifImageView gifView = (AnimatedGifImageView) findViewById(EXPANDED_GIF_ID);
					if (mCampaignGif1 != null) {
						// The GIF is stretched to the view; animate() is a View method from API
						// 12, so it is called only from that level.
						gifView.setAnimatedGif(mCampaignGif1, AnimatedGifImageView.FitMode.STREACH_TO_FIT);
						gifView.setVisibility(View.VISIBLE);
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
							gifView.animate();
						}
					} else {
						gifView.setVisibility(View.GONE);
					}
				} catch (Exception ex) {
				}
			}

			int ACTION_BUTTON_ID = PushNotifier.getResourceId(this, "id", "actionButton");
			if (ACTION_BUTTON_ID != 0) {
				Button actionButton = (Button) findViewById(ACTION_BUTTON_ID);
				if (cData != null) {
					try {
						actionLink = cData.optString("aurl", "");
						contentButton = cData.optString("at", "");
						contentButtonColor = cData.optString("atc", "");
						hideButton = cData.optBoolean("sa", false);
					} catch (Exception ex) {
					}
				}
				actionButton.setTag(actionLink);
				// The action button stays visible only with both a label ("at") and a link
				// ("aurl"); either one empty hides it.
				if (contentButton != null && contentButton.length() > 0) {
					if (contentButtonColor != null && contentButtonColor.length() > 0)
						actionButton.setTextColor(Color.parseColor(contentButtonColor));
					actionButton.setText(contentButton);
				} else {
					actionButton.setVisibility(View.GONE);
				}
				if (cData != null) {
					try {
						bgColor = cData.optString("bgc", "");
					} catch (Exception ex) {
					}
				}
				// The button is rounded in the same bgc colour that was applied to the layout
				// background.
				if (bgColor != null && bgColor.length() > 0) {
					applyRoundedBackground(bgColor, actionButton);
				}
				// When "sa" is false, tapping the expanded image does the same as the action
				// button.
				if (!hideButton) {
					ImageView img = (ImageView) findViewById(EXPANDED_IMAGE_ID);
					if (img != null) {
						img.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opens the link, reports the click (which also stops onDestroy
								// from sending a deleted event), clears the flag and then closes.
								openLandingUrl();
								sendClickedEvent();
								isCmpgVisible = false;
								finish();
							}
						});
					}
				}
				if (actionLink != null && actionLink.length() > 0) {
					actionButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							openLandingUrl();
							sendClickedEvent();
							isCmpgVisible = false;
							finish();
						}
					});
				} else {
					actionButton.setVisibility(View.GONE);
				}
			}

			int CANCEL_BUTTON_ID = PushNotifier.getResourceId(this, "id", "cancelButton");
			if (CANCEL_BUTTON_ID != 0) {
				ImageView cancelImg = (ImageView) findViewById(CANCEL_BUTTON_ID);
				cancelImg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The event depends on isDismissClicked; either way the display is marked
						// as reported before finishing.
						if (isDismissClicked)
							sendClickedEvent();
						else
							sendDeletedEvent();
						isCmpgVisible = false;
						finish();
					}
				});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Header-style setup: image 1 becomes the header background, "nd" becomes the text in the
	 * "htc" colour, a tap on the info area follows the link, and a tap elsewhere on the root
	 * dismisses.
	 */
	private void setupHeaderView() {
		String notificationDetail = "";
		String actionLink = "";
		String bgColor = "";
		String headerTextColor = "";
		JSONObject cData = null;
		try {
			cData = new JSONObject(campaignData);
		} catch (Exception ex) {
		}
		try {
			int HEADER_IMG_ID = PushNotifier.getResourceId(this, "id", "headerImg");
			if (HEADER_IMG_ID != 0) {
				ImageView headrImg = (ImageView) findViewById(HEADER_IMG_ID);
				if (mCampaignImg1 != null) {
					BitmapDrawable drawable = new BitmapDrawable(mCampaignImg1);
					headrImg.setBackgroundDrawable(drawable);
				}
			}
			int HEADER_TXT_ID = PushNotifier.getResourceId(this, "id", "headerTitle");
			if (HEADER_TXT_ID != 0) {
				TextView headerTxt = (TextView) findViewById(HEADER_TXT_ID);
				if (cData != null) {
					try {
						notificationDetail = cData.optString("nd", "");
						headerTextColor = cData.optString("htc", "");
					} catch (Exception ex) {
					}
				}
				applyTextViewColor(headerTextColor, headerTxt);
				headerTxt.setText(notificationDetail);
			}
			HEADER_IMG_ID = PushNotifier.getResourceId(this, "id", "rootlayout");
			if (HEADER_IMG_ID != 0) {
				RelativeLayout rLayout = (RelativeLayout) findViewById(HEADER_IMG_ID);
				// The root only receives taps that no clickable child handles, so taps on the info
				// layout do not dismiss.
				rLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						sendDeletedEvent();
						isCmpgVisible = false;
						finish();
					}
				});
			}

			int ACTION_LAYOUT_ID = PushNotifier.getResourceId(this, "id", "infolayout");
			if (ACTION_LAYOUT_ID != 0) {
				RelativeLayout infoLayout = (RelativeLayout) findViewById(ACTION_LAYOUT_ID);
				if (cData != null) {
					try {
						actionLink = cData.optString("aurl", "");
						bgColor = cData.optString("bgc", "");
					} catch (Exception ex) {
					}
				}
				applyBackgroundColor(bgColor, infoLayout);
				infoLayout.setTag(actionLink);
				// The info layout carries aurl as its tag, but openLandingUrl reads the link from
				// campaignData again.
				infoLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openLandingUrl();
						sendClickedEvent();
						isCmpgVisible = false;
						finish();
					}
				});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Rating setup: reads the labels, title, colours and star count, then wires up to ten star
	 * buttons plus submit and cancel. If campaignData does not parse, cData stays null and the
	 * first unguarded cData call throws, which skips the rest of the setup.
	 */
	@SuppressWarnings("deprecation")
	private void setupRatingView() {
		String actionLink = "";
		String titleText = "";
		JSONObject cData = null;
		try {
			cData = new JSONObject(campaignData);
		} catch (Exception ex) {
		}

		try {
			// A missing or malformed "starRatingText" leaves ratingTexts empty, so stars then show
			// no label.
			JSONArray favorite = cData.getJSONArray("starRatingText");
			if (favorite != null) {
				for (int i = 0; i < favorite.length(); i++) {
					String text = favorite.getString(i);
					ratingTexts.add(text);
				}
			}
		} catch (Exception ex) {
		}

		try {
			int HEADER_TITLE_ID = PushNotifier.getResourceId(this, "id", "headerTitle");
			if (HEADER_TITLE_ID != 0) {
				TextView headerTxt = (TextView) findViewById(HEADER_TITLE_ID);
				if (cData != null) {
					try {
						titleText = cData.optString("q", "");
					} catch (Exception ex) {
					}
				}
				headerTxt.setText(titleText);
			}

			int RATE_TEXT_ID = PushNotifier.getResourceId(this, "id", "headerRateTxt");
			if (RATE_TEXT_ID != 0) {
				ratingLabel = (TextView) findViewById(RATE_TEXT_ID);
				ratingLabel.setText("");
			}
			try {
				// Without images from the intent, stars fall back to the drawables starempty for
				// image 1 and appice_sdk_starhover for image 2.
				if (mCampaignImg1 == null) {
					final int STAR_EMPTY_DRAWABLE_ID = PushNotifier.getResourceId(this, "drawable", "starempty");
					mCampaignImg1 = BitmapFactory.decodeResource(getResources(), STAR_EMPTY_DRAWABLE_ID);
				}
			} catch (Exception ex) {
			}
			try {
				if (mCampaignImg2 == null) {
					final int STAR_FULL_DRAWABLE_ID = PushNotifier.getResourceId(this, "drawable", "appice_sdk_starhover");
					mCampaignImg2 = BitmapFactory.decodeResource(getResources(), STAR_FULL_DRAWABLE_ID);
				}
			} catch (Exception ex) {
			}

			// Getting background color from input data
			String bgClr = cData.optString("bgClr", "");

			// Rating view main layout
			RelativeLayout layout = (RelativeLayout) findViewById(PushNotifier.getResourceId(this, "id", "ratingview_relativeLayout1"));
			if (layout != null) {
				applyBackgroundColor(bgClr, layout);
			}

			// Rating buttons
			int BUTTON1_ID = PushNotifier.getResourceId(this, "id", "button1");
			Button btn = (Button) findViewById(BUTTON1_ID);
			int BUTTON2_ID = PushNotifier.getResourceId(this, "id", "button2");
			Button btn1 = (Button) findViewById(BUTTON2_ID);
			int BUTTON3_ID = PushNotifier.getResourceId(this, "id", "button3");
			Button btn2 = (Button) findViewById(BUTTON3_ID);
			int BUTTON4_ID = PushNotifier.getResourceId(this, "id", "button4");
			Button btn3 = (Button) findViewById(BUTTON4_ID);
			int BUTTON5_ID = PushNotifier.getResourceId(this, "id", "button5");
			Button btn4 = (Button) findViewById(BUTTON5_ID);
			int BUTTON6_ID = PushNotifier.getResourceId(this, "id", "button6");
			Button btn5 = (Button) findViewById(BUTTON6_ID);
			int BUTTON7_ID = PushNotifier.getResourceId(this, "id", "button7");
			Button btn6 = (Button) findViewById(BUTTON7_ID);
			int BUTTON8_ID = PushNotifier.getResourceId(this, "id", "button8");
			Button btn7 = (Button) findViewById(BUTTON8_ID);
			int BUTTON9_ID = PushNotifier.getResourceId(this, "id", "button9");
			Button btn8 = (Button) findViewById(BUTTON9_ID);
			int BUTTON10_ID = PushNotifier.getResourceId(this, "id", "button10");
			Button btn9 = (Button) findViewById(BUTTON10_ID);

			String numStars = cData.optString("starCount", "");
			int numberStars = 0;
			// A non-numeric starCount throws here and ends the setup before any star is wired.
			if (numStars != null && numStars.length() > 0)
				numberStars = Integer.parseInt(numStars);

			// Stars 1 and 2 keep their layout visibility; a count from 3 to 10 reveals star 3
			// through star n, and any other value reveals none.
			switch (numberStars) {
				case 3:
					showViews(btn2);
					break;
				case 4:
					showViews(btn2, btn3);
					break;
				case 5:
					showViews(btn2, btn3, btn4);
					break;
				case 6:
					showViews(btn2, btn3, btn4, btn5);
					break;
				case 7:
					showViews(btn2, btn3, btn4, btn5, btn6);
					break;
				case 8:
					showViews(btn2, btn3, btn4, btn5, btn6, btn7);
					break;
				case 9:
					showViews(btn2, btn3, btn4, btn5, btn6, btn7, btn8);
					break;
				case 10:
					showViews(btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9);
					break;
			}

			final String starClr = cData.optString("starClr", "");
			if (starClr != null && starClr.length() > 0)
				setStarColor(starClr);

			// Each found star is recorded in ratingButtonIds, tagged 0 and drawn with the tinted
			// image 1.
			if (BUTTON1_ID != 0) {
				ratingButtonIds[0] = BUTTON1_ID;
				btn.setTag(new Integer(0));
				applyStarImage(true, btn, starClr);
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// A tag of 0 lets the tap set the rating; resets by other stars put the
						// tag back to 0.
						int x = ((Integer) v.getTag()).intValue();
						if (x == 0) {
							resetStarButtons(ratingButtonIds[0]);
							selectedRating = 1;
						}
						if (ratingTexts.size() > 0 && ratingTexts.get(0) != null)
							ratingLabel.setText(ratingTexts.get(0));
						fillStarButtons(ratingButtonIds[1], ratingButtonIds[2], ratingButtonIds[3], ratingButtonIds[4], ratingButtonIds[5],
								ratingButtonIds[6], ratingButtonIds[7], ratingButtonIds[8], ratingButtonIds[9]);
					}
				});
			}
			if (BUTTON2_ID != 0) {
				ratingButtonIds[1] = BUTTON2_ID;
				btn1.setTag(new Integer(0));
				applyStarImage(true, btn1, starClr);
				btn1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Star 2 paints star 1 directly and marks only itself with tag 1, so
						// tapping star 2 again does not reapply the rating until another star
						// resets it.
						final Button prevBtn = (Button) findViewById(ratingButtonIds[0]);
						applyStarImage(false, prevBtn, starClr);
						prevBtn.setTag(new Integer(0));
						int id = ((Integer) v.getTag()).intValue();
						Button checkBtn = (Button) findViewById(ratingButtonIds[1]);
						if (id == 0) {
							applyStarImage(false, checkBtn, starClr);
							checkBtn.setTag(new Integer(1));
							selectedRating = 2;
						}
						if (ratingTexts.size() > 1 && ratingTexts.get(1) != null)
							ratingLabel.setText(ratingTexts.get(1));
						fillStarButtons(ratingButtonIds[2], ratingButtonIds[3], ratingButtonIds[4], ratingButtonIds[5], ratingButtonIds[6],
								ratingButtonIds[7], ratingButtonIds[8], ratingButtonIds[9]);
					}
				});
			}
			if (BUTTON3_ID != 0) {
				ratingButtonIds[2] = BUTTON3_ID;
				btn2.setTag(new Integer(0));
				applyStarImage(true, btn2, starClr);
				btn2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Tapping star k resets stars 1 to k-1, resets itself and sets the rating
						// to k when its tag is 0, shows label k-1, and fills stars k+1 to 10.
						resetStarButtons(ratingButtonIds[0], ratingButtonIds[1]);
						int x = ((Integer) v.getTag()).intValue();
						if (x == 0) {
							resetStarButtons(ratingButtonIds[2]);
							selectedRating = 3;
						}
						if (ratingTexts.size() > 2 && ratingTexts.get(2) != null)
							ratingLabel.setText(ratingTexts.get(2));
						fillStarButtons(ratingButtonIds[3], ratingButtonIds[4], ratingButtonIds[5], ratingButtonIds[6], ratingButtonIds[7],
								ratingButtonIds[8], ratingButtonIds[9]);
					}
				});
			}
			if (BUTTON4_ID != 0) {
				ratingButtonIds[3] = BUTTON4_ID;
				btn3.setTag(new Integer(0));
				applyStarImage(true, btn3, starClr);
				btn3.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						resetStarButtons(ratingButtonIds[0], ratingButtonIds[1], ratingButtonIds[2]);
						int x = ((Integer) v.getTag()).intValue();
						if (x == 0) {
							resetStarButtons(ratingButtonIds[3]);
							selectedRating = 4;
						}
						if (ratingTexts.size() > 3 && ratingTexts.get(3) != null)
							ratingLabel.setText(ratingTexts.get(3));
						fillStarButtons(ratingButtonIds[4], ratingButtonIds[5], ratingButtonIds[6], ratingButtonIds[7], ratingButtonIds[8],
								ratingButtonIds[9]);
					}
				});
			}
			if (BUTTON5_ID != 0) {
				ratingButtonIds[4] = BUTTON5_ID;
				btn4.setTag(new Integer(0));
				applyStarImage(true, btn4, starClr);
				btn4.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						resetStarButtons(ratingButtonIds[0], ratingButtonIds[1], ratingButtonIds[2], ratingButtonIds[3]);
						int x = ((Integer) v.getTag()).intValue();
						if (x == 0) {
							resetStarButtons(ratingButtonIds[4]);
							selectedRating = 5;
						}
						if (ratingTexts.size() > 4 && ratingTexts.get(4) != null)
							ratingLabel.setText(ratingTexts.get(4));
						fillStarButtons(ratingButtonIds[5], ratingButtonIds[6], ratingButtonIds[7], ratingButtonIds[8], ratingButtonIds[9]);
					}
				});
			}
			if (BUTTON6_ID != 0) {
				ratingButtonIds[5] = BUTTON6_ID;
				btn5.setTag(new Integer(0));
				applyStarImage(true, btn5, starClr);
				btn5.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						resetStarButtons(ratingButtonIds[0], ratingButtonIds[1], ratingButtonIds[2], ratingButtonIds[3], ratingButtonIds[4]);
						int x = ((Integer) v.getTag()).intValue();
						if (x == 0) {
							resetStarButtons(ratingButtonIds[5]);
							selectedRating = 6;
						}
						if (ratingTexts.size() > 5 && ratingTexts.get(5) != null)
							ratingLabel.setText(ratingTexts.get(5));
						fillStarButtons(ratingButtonIds[6], ratingButtonIds[7], ratingButtonIds[8], ratingButtonIds[9]);
					}
				});
			}
			if (BUTTON7_ID != 0) {
				ratingButtonIds[6] = BUTTON7_ID;
				btn6.setTag(new Integer(0));
				applyStarImage(true, btn6, starClr);
				btn6.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						resetStarButtons(ratingButtonIds[0], ratingButtonIds[1], ratingButtonIds[2], ratingButtonIds[3], ratingButtonIds[4],
								ratingButtonIds[5]);
						int x = ((Integer) v.getTag()).intValue();
						if (x == 0) {
							resetStarButtons(ratingButtonIds[6]);
							selectedRating = 7;
						}
						if (ratingTexts.size() > 6 && ratingTexts.get(6) != null)
							ratingLabel.setText(ratingTexts.get(6));
						fillStarButtons(ratingButtonIds[7], ratingButtonIds[8], ratingButtonIds[9]);
					}
				});
			}
			if (BUTTON8_ID != 0) {
				ratingButtonIds[7] = BUTTON8_ID;
				btn7.setTag(new Integer(0));
				applyStarImage(true, btn7, starClr);
				btn7.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						resetStarButtons(ratingButtonIds[0], ratingButtonIds[1], ratingButtonIds[2], ratingButtonIds[3], ratingButtonIds[4],
								ratingButtonIds[5], ratingButtonIds[6]);
						int x = ((Integer) v.getTag()).intValue();
						if (x == 0) {
							resetStarButtons(ratingButtonIds[7]);
							selectedRating = 8;
						}
						if (ratingTexts.size() > 7 && ratingTexts.get(7) != null)
							ratingLabel.setText(ratingTexts.get(7));
						fillStarButtons(ratingButtonIds[8], ratingButtonIds[9]);
					}
				});
			}
			if (BUTTON9_ID != 0) {
				ratingButtonIds[8] = BUTTON9_ID;
				btn8.setTag(new Integer(0));
				applyStarImage(true, btn8, starClr);
				btn8.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						resetStarButtons(ratingButtonIds[0], ratingButtonIds[1], ratingButtonIds[2], ratingButtonIds[3], ratingButtonIds[4],
								ratingButtonIds[5], ratingButtonIds[6], ratingButtonIds[7]);
						int x = ((Integer) v.getTag()).intValue();
						if (x == 0) {
							resetStarButtons(ratingButtonIds[8]);
							selectedRating = 9;
						}
						if (ratingTexts.size() > 8 && ratingTexts.get(8) != null)
							ratingLabel.setText(ratingTexts.get(8));
						fillStarButtons(ratingButtonIds[9]);
					}
				});
			}
			if (BUTTON10_ID != 0) {
				ratingButtonIds[9] = BUTTON10_ID;
				btn9.setTag(new Integer(0));
				applyStarImage(true, btn9, starClr);
				btn9.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						resetStarButtons(ratingButtonIds[0], ratingButtonIds[1], ratingButtonIds[2], ratingButtonIds[3], ratingButtonIds[4],
								ratingButtonIds[5], ratingButtonIds[6], ratingButtonIds[7], ratingButtonIds[8]);
						int x = ((Integer) v.getTag()).intValue();
						if (x == 0) {
							resetStarButtons(ratingButtonIds[9]);
							selectedRating = 10;
						}
						if (ratingTexts.size() > 9 && ratingTexts.get(9) != null)
							ratingLabel.setText(ratingTexts.get(9));
					}
				});
			}

			final int ACTION_BUTTON_ID = PushNotifier.getResourceId(this, "id", "actionButton");
			if (ACTION_BUTTON_ID != 0) {
				Button submtBtn = (Button) findViewById(ACTION_BUTTON_ID);
				// The prompt from "m" is stored on the submit button's tag and shown as a toast on
				// tap when it is non-empty.
				final String submitMessage;
				String promtMessage;
				String submitText;
				String submitButtonColor = "";
				if (cData != null) {
					try {
						promtMessage = cData.optString("m", "");
						actionLink = cData.optString("at", "");
						submitButtonColor = cData.optString("sbtnClr", "");
						submitText = cData.optString("sbtnTxt", "");
					} catch (Exception ex) {
						promtMessage = "";
						actionLink = "";
						submitButtonColor = "";
						submitText = "";
					}
				} else {
					promtMessage = "";
					actionLink = "";
					submitButtonColor = "";
					submitText = "";
				}
				submitMessage = promtMessage;
				submtBtn.setTag(submitMessage);
				// The "at" text is shown padded with spaces, but a non-empty "sbtnTxt" replaces
				// it.
				if (actionLink != null && actionLink.length() > 0)
					submtBtn.setText(" " + actionLink + " ");
				if (submitButtonColor != null && submitButtonColor.length() > 0)
					submtBtn.setBackgroundColor(Color.parseColor(submitButtonColor));
				if (submitText != null && submitText.length() > 0)
					submtBtn.setText(submitText);
				submtBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Submit reports a click before the rating, which also stops onDestroy
						// from sending a deleted event.
						String msg = (String) v.getTag();
						if (msg != null && msg.length() > 0) {
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
						}
						sendClickedEvent();
						sendRatingEvent();
						isCmpgVisible = false;
						finish();
					}
				});
			}
			final int CANCEL_BUTTON_ID = PushNotifier.getResourceId(this, "id", "cancelButton");
			if (CANCEL_BUTTON_ID != 0) {
				Button cancelBtn = (Button) findViewById(CANCEL_BUTTON_ID);
				String cancelButtonColor = "";
				if (cData != null) {
					// The cancel button takes its colour from the same "sbtnClr" key as submit.
					cancelButtonColor = cData.optString("sbtnClr", "");
				}
				if (cancelButtonColor != null && cancelButtonColor.length() > 0)
					cancelBtn.setBackgroundColor(Color.parseColor(cancelButtonColor));
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						sendDeletedEvent();
						isCmpgVisible = false;
						finish();
					}
				});
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Survey colours default to black; setupSurveyView overwrites them from "bobgclr" and "txclr",
	 * which become empty strings when those keys are absent.
	 */
	private String questionBorderColor = "#000000";
	private String textColor = "#000000";

	/**
	 * Reads the survey settings and prepares one blank answer per question, then wires the tag
	 * keys, buttons and pager. answers and the tag keys must be in place before the adapter is
	 * set, because its pages read them while they are built.
	 */
	private void setupSurveyView() {
		JSONObject cData = null;
		try {
			cData = new JSONObject(campaignData);
		} catch (Exception ex) {
		}

		try {
			String nextTitle = "Next";
			String saveTitle = "Submit";
			try {
				questions = cData.optJSONArray("q");
				// optString without a fallback returns an empty string for a missing key,
				// overwriting these defaults; an empty title then leaves the button's layout text.
				nextTitle = cData.optString("nt");
				saveTitle = cData.optString("st");
				bgColor = cData.optString("bgclr");
				textColor = cData.optString("txclr");
				questionBorderColor = cData.optString("bobgclr");
				isSurvey = cData.optBoolean("isSurvey");
				answers = new JSONArray();
				JSONObject answer = null;
				// Every question starts with i=-1 and an empty t, which sendSurveyEvent turns into
				// an empty text value when the question is left untouched.
				for (int idx = 0; idx < questions.length(); idx++) {
					answer = new JSONObject();
					answer.put("i", -1);
					answer.put("t", "");
					answers.put(answer);
				}
			} catch (Exception ex) {
			}

			RelativeLayout layout = (RelativeLayout) findViewById(PushNotifier.getResourceId(this, "id", "root_survey"));
			if (layout != null) {
				applyBackgroundColor(bgColor, layout);
			}

			View questionLayout = findViewById(PushNotifier.getResourceId(this, "id", "questionPager"));
			if (isSurvey) {
				if (questionLayout != null) {
					// isSurvey frames the pager with a 5 px border, which requires its background
					// to be a GradientDrawable; otherwise the background is removed.
					GradientDrawable drawable = (GradientDrawable) questionLayout.getBackground();
					drawable.setStroke(5, Color.parseColor(questionBorderColor));
				}
			} else {
				if (questionLayout != null) {
					questionLayout.setBackgroundResource(0);
				}
			}

			ViewPager viewPager = null;

			// A tag id that is not found leaves the key at -1.
			final int QUESTION_TAG_KEY_ID = PushNotifier.getResourceId(this, "id", "tag1");
			if (QUESTION_TAG_KEY_ID != 0) {
				questionTagKey = QUESTION_TAG_KEY_ID;
			}

			final int OPTION_TAG_KEY_ID = PushNotifier.getResourceId(this, "id", "tag2");
			if (OPTION_TAG_KEY_ID != 0)
				optionTagKey = OPTION_TAG_KEY_ID;

			final int EDITTEXT_TAG_KEY_ID = PushNotifier.getResourceId(this, "id", "tag3");
			if (EDITTEXT_TAG_KEY_ID != 0)
				editTextTagKey = EDITTEXT_TAG_KEY_ID;

			final int SAVE_BUTTON_ID = PushNotifier.getResourceId(this, "id", "actionButton");

			Button saveButton = (Button) findViewById(SAVE_BUTTON_ID);
			// Submit starts hidden unless there is exactly one question; onPageSelected shows it
			// when the last page is reached.
			if (questions.length() != 1 && SAVE_BUTTON_ID != 0)
				saveButton.setVisibility(View.GONE);
			if (saveButton != null) {
				if (saveButton != null && saveTitle.length() > 0) {
					saveButton.setText(saveTitle);
				}
				applyTextColor(saveButton);
				saveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendClickedEvent();
						sendSurveyEvent();
						isCmpgVisible = false;
						finish();
					}
				});
			}
			final int NEXT_BUTTON_ID = PushNotifier.getResourceId(this, "id", "nextButton");

			Button nextButton = (Button) findViewById(NEXT_BUTTON_ID);
			// With a single question Next is hidden, leaving Submit as the only way forward.
			if (questions.length() == 1 && NEXT_BUTTON_ID != 0)
				nextButton.setVisibility(View.GONE);
			if (nextButton != null) {
				if (nextButton != null && nextTitle.length() > 0) {
					nextButton.setText(nextTitle);
				}
				applyTextColor(nextButton);
				nextButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final int QUESTION_PAGER_ID = PushNotifier.getResourceId(UIEventsHandler.this, "id", "questionPager");
						if (QUESTION_PAGER_ID != 0) {
							// Moves to the page after the last selected one; the resulting page
							// change updates currentPage.
							ViewPager viewPager = (ViewPager) findViewById(QUESTION_PAGER_ID);
							if (viewPager != null)
								viewPager.setCurrentItem(currentPage + 1);
						}
					}
				});
			}

			final int QUESTION_PAGER_ID = PushNotifier.getResourceId(this, "id", "questionPager");
			if (QUESTION_PAGER_ID != 0) {
				viewPager = (ViewPager) findViewById(QUESTION_PAGER_ID);
				if (viewPager != null) {
					final int SURVEY_LAYOUT_VIEW = PushNotifier.getResourceId(this, "layout", "appice_sdk_surveyview");
					// The adapter receives the questions array read above, and its pages share the
					// activity's answers array.
					viewPager.setAdapter(new SurveyPagerAdapter(questions, SURVEY_LAYOUT_VIEW, this));
				}
				CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(PushNotifier.getResourceId(this, "id", "indicator"));
				mIndicator.setViewPager(viewPager);
				// Page changes are registered through the indicator rather than on the pager
				// itself.
				mIndicator.setOnCustomListener(pageChangeListener);
			}
			// Cancel Button
			final int CANCEL_BUTTON_ID = PushNotifier.getResourceId(this, "id", "cancelButton");
			if (CANCEL_BUTTON_ID != 0) {
				ImageView cancelButton = (ImageView) findViewById(CANCEL_BUTTON_ID);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						sendDeletedEvent();
						isCmpgVisible = false;
						finish();
					}
				});

			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Hands the click to PushIntentHandler as an intent with extras f=c, r, u (the URL-encoded
	 * link), ex (encoded cdata when present) and x (the event type). The link prefers "eurl" and
	 * falls back to "aurl" only when eurl is absent; an empty link clears r. Any failure,
	 * including neither key existing, instead opens aurl in the browser when it is non-empty.
	 */
	private void openLandingUrl() {
		try {
			JSONObject cData = new JSONObject(campaignData);
			PushIntentHandler handler = new PushIntentHandler();
			Intent intent = new Intent(getApplicationContext(), NotificationEventReceiver.class);
			String redirectUrl = "exturl";
			String external = "";
			try {
				external = cData.getString("eurl");
				if (external == null || external.length() <= 0)
					redirectUrl = "";
			} catch (Exception ex) {
				// If "aurl" is missing too, this throws out to the outer catch.
				external = cData.getString("aurl");
				if (external == null || external.length() <= 0)
					redirectUrl = "";
			}

			String eventType = "";
			try {
				eventType = cData.getString("et");
			} catch (Exception ex) {
				SdkUtils.logDebug("Exception : " + ex.getLocalizedMessage());
				// A campaign without "et" is reported with event type lp.
				eventType = "lp";
			}
			Bundle b = new Bundle();
			b.putString("f", "c");
			b.putString("r", redirectUrl);
			b.putString("u", URLEncoder.encode(external, "UTF-8"));

			String extraData = cData.optString("cdata");
			if (extraData != null && extraData.length() > 0) {
				b.putString("ex", URLEncoder.encode(extraData, "UTF-8"));
			}

			b.putString("x", eventType);
			intent.putExtras(b);
			// The intent is passed straight to the handler; it is not broadcast or started.
			handler.handleNotificationIntent(getApplicationContext(), intent);
		} catch (Exception ex) {
			SdkUtils.logDebug("Exception : " + ex.getLocalizedMessage());
			try {
				JSONObject cData = new JSONObject(campaignData);
				String cmpaignAction = cData.optString("aurl");
				// Fallback path: only a non-empty aurl is opened, and nothing is reported.
				if (cmpaignAction != null && cmpaignAction.length() > 0) {
					openBrowser(cmpaignAction);
				}
			} catch (Exception e) {
			}
		}
	}

	public void openBrowser(String url) {
		try {
			String strUrl = (url.startsWith("https://") || url.startsWith("http://")) ? url : "http://" + url;
			Intent urlIntent = new Intent(Intent.ACTION_VIEW);
			urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			urlIntent.setData(Uri.parse(strUrl));
			startActivity(urlIntent);
		} catch (Exception ex) {
		}
	}
}
