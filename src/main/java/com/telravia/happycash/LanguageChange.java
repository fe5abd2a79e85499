/*
 * Settings screen that lets the user pick an app language and eight yes/no notification options,
 * all kept in the default SharedPreferences. onCreateView stops the offer-list repeat service,
 * loads user data, builds a custom action bar, binds each spinner to its saved value and then
 * loads the regular typeface. Tapping save writes every spinner position back, applies the chosen
 * locale to the app resources and brings MainActivity to the front with CLEAR_TOP. indexToLanguage
 * and languageToIndex map between spinner positions and language codes, so their order has to
 * match the language_items array.
 */
package com.telravia.happycash;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.telravia.comman.CommanClass;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class LanguageChange extends Fragment implements OnClickListener{

	Button btn_save_settings;
	/**
	 * Each notification spinner is tied to one preference key, and the int stored there is the
	 * spinner position in the yes_no array, not a boolean.
	 */
	Spinner spinner_notif1,spinner_notif2,spinner_notif3,spinner_notif4,spinner_notif5,spinner_notif6, spinner_notif7, spinner_notif8, spinner_language;
	/**
	 * The editor is created once in setcontentView and reused by onClick, so setcontentView must
	 * run before the save button can be tapped.
	 */
	SharedPreferences preferences_store;
	SharedPreferences.Editor editor;
	/**
	 * Kept as fields so onClick can change the locale on the same Configuration and DisplayMetrics
	 * read when the view was built.
	 */
	Resources resources;
	Configuration config;
	DisplayMetrics dm;
	String language,Response_code="";
	int flag;
	ImageView img_invite;
	LinearLayout img_howto;
	TextView txt_title_balance,txt_title_balance_icon;
	Typeface Set_font_R;
	List<String> arr_Language;
	List<String> arr_yesno;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//Stop Repeat Service
		HomeOfferListdisplay.StopRepeatService();
		View view = inflater.inflate(R.layout.language_change, container, false);

		CommanClass.UserGetAllData(getActivity());
		CommanClass.flag = false;
		ActionbarSet();
		setcontentView(view);
		SetFont();
		
		return view;
	}
	private void ActionbarSet() {
		ViewGroup actionBarLayout = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.titleview_activity, null);
		img_invite = (ImageView) actionBarLayout.findViewById(R.id.img_invite);
		img_invite.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// These static values are set before the launch so MainActivity can read them;
				// CLEAR_TOP removes any activities above an existing MainActivity instead of
				// stacking a new one.
				MainActivity.offers_flag = "5";
				ReferralCode.isPopup = true;
				Intent i = new Intent(getActivity(), MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
		
		img_howto = (LinearLayout) actionBarLayout.findViewById(R.id.img_howto);
		img_howto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommanClass.showPopup(getActivity(), false);
			}
		});
		
		txt_title_balance = (TextView)actionBarLayout.findViewById(R.id.txt_title_balance_val);
		txt_title_balance_icon = (TextView)actionBarLayout.findViewById(R.id.txt_title_balance);
		
		// One listener is shared by the balance value and its icon, so tapping either opens
		// MainActivity with offers_flag "7".
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.offers_flag = "7";
				Intent in = new Intent(getActivity(), MainActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
			}
		};
		
		txt_title_balance.setOnClickListener(listener);
		txt_title_balance_icon.setOnClickListener(listener);
		
		// The balance is an int, turned into a string and formatted for the user's country before
		// it is shown.
		txt_title_balance.setText(CommanClass.formatMoney(Integer.toString(CommanClass.validated_balance), CommanClass.user_country));		
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		actionBar.setIcon(R.drawable.ic_slider_menu);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(0, 138, 255)));
		TextView title1=(TextView) actionBarLayout.findViewById(R.id.txt_title);
		ImageView img_app_name=(ImageView) actionBarLayout.findViewById(R.id.img_app_name);
		// The logo image replaces the text title.
		img_app_name.setVisibility(View.VISIBLE);
		title1.setVisibility(View.GONE);		
	}
	//IDs Declare
	private void setcontentView(View view) {
		// The application context is used, so the preferences don't depend on this fragment's
		// activity.
		preferences_store = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		editor = preferences_store.edit();
		resources = getResources();
		config = resources.getConfiguration();
		dm = resources.getDisplayMetrics();
				
		btn_save_settings = (Button) view.findViewById(R.id.btn_save_settings);
		btn_save_settings.setOnClickListener(this);
		
		spinner_language = (Spinner) view.findViewById(R.id.spinner_language);
		spinner_notif1 = (Spinner) view.findViewById(R.id.spinner_notif1);
		spinner_notif2 = (Spinner) view.findViewById(R.id.spinner_notif2);
		spinner_notif3 = (Spinner) view.findViewById(R.id.spinner_notif3);
		spinner_notif4 = (Spinner) view.findViewById(R.id.spinner_notif4);
		spinner_notif5 = (Spinner) view.findViewById(R.id.spinner_notif5);
		spinner_notif6 = (Spinner) view.findViewById(R.id.spinner_notif6);
		spinner_notif7 = (Spinner) view.findViewById(R.id.spinner_notif7);
		spinner_notif8 = (Spinner) view.findViewById(R.id.spinner_notif8);
		
		// Arrays.asList gives a fixed-size list backed by the resource array, and the adapter
		// reads row text from it by position.
		arr_Language = Arrays.asList(getResources().getStringArray(R.array.language_items));
		
		arr_yesno = Arrays.asList(getResources().getStringArray(R.array.yes_no));
		
		//setup spinner:
		ArrayAdapter<String> lang_adapter=new ArrayAdapter<String>(getActivity(),R.layout.spinner_list,arr_Language){
			// Both overrides set the typeface and text again each time a row is built, because
			// convertView may be a recycled row.
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTypeface(Set_font_R);
				((TextView) v).setText(arr_Language.get(position));
				return v;
			}
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				((TextView) v).setTypeface(Set_font_R);
				((TextView) v).setText(arr_Language.get(position));
				return v;
			}
		};
		
		lang_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_language.setAdapter(lang_adapter);

		// A missing value falls back to "en", and any code not handled by languageToIndex also
		// gives 0. For example, a stored "pt" selects position 2.
		String lang = preferences_store.getString("Language", "en");
		spinner_language.setSelection(languageToIndex(lang));

		//setup spinner:
		ArrayAdapter<String> yes_no_adapter=new ArrayAdapter<String>(getActivity(),R.layout.spinner_list,arr_yesno);
		// One adapter is shared by all eight notification spinners because they show the same
		// yes/no choices.
		yes_no_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_notif1.setAdapter(yes_no_adapter);
		// The default 0 selects the first yes_no entry. Since the stored value is a position,
		// reordering the yes_no array would change what saved settings mean.
		spinner_notif1.setSelection(preferences_store.getInt("notif_participation", 0));

		spinner_notif2.setAdapter(yes_no_adapter);
		spinner_notif2.setSelection(preferences_store.getInt("notif_won", 0));

		spinner_notif3.setAdapter(yes_no_adapter);
		spinner_notif3.setSelection(preferences_store.getInt("notif_referral", 0));

		spinner_notif4.setAdapter(yes_no_adapter);
		spinner_notif4.setSelection(preferences_store.getInt("redeem_refused", 0));

		spinner_notif5.setAdapter(yes_no_adapter);
		spinner_notif5.setSelection(preferences_store.getInt("redeem_validated", 0));

		spinner_notif6.setAdapter(yes_no_adapter);
		spinner_notif6.setSelection(preferences_store.getInt("redeem_processed", 0));

		spinner_notif7.setAdapter(yes_no_adapter);
		spinner_notif7.setSelection(preferences_store.getInt("notif_new_offers", 0));

		spinner_notif8.setAdapter(yes_no_adapter);
		spinner_notif8.setSelection(preferences_store.getInt("exclusive_offers", 0));
		
	}

	//SetFonts
	private void SetFont(){
		// The language adapter reads Set_font_R each time it builds a row, so this typeface
		// applies to rows built after this call.
		Set_font_R = CommanClass.SetFontRegular(getActivity());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save_settings:
			// The selected position is turned into a code before saving, e.g. position 3 gives
			// "es", and an out-of-range position gives "en".
			String lang=indexToLanguage(spinner_language.getSelectedItemPosition());
			editor.putString("Language", lang);
			editor.putInt("notif_participation", spinner_notif1.getSelectedItemPosition());
			editor.putInt("notif_won", spinner_notif2.getSelectedItemPosition());
			editor.putInt("notif_referral", spinner_notif3.getSelectedItemPosition());
			editor.putInt("redeem_refused", spinner_notif4.getSelectedItemPosition());
			editor.putInt("redeem_validated", spinner_notif5.getSelectedItemPosition());
			editor.putInt("redeem_processed", spinner_notif6.getSelectedItemPosition());
			editor.putInt("notif_new_offers", spinner_notif7.getSelectedItemPosition());
			editor.putInt("exclusive_offers", spinner_notif8.getSelectedItemPosition());
			// apply updates the in-memory preferences at once and writes them to disk in the
			// background.
			editor.apply();
			// The locale must be changed before MainActivity is brought back, so that views it
			// inflates afterwards load strings for the new language.
			config.locale = new Locale(lang.toLowerCase());
			resources.updateConfiguration(config, dm);
			Intent i = new Intent(getActivity(), MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		default:
			break;
		}
	}


	/**
	 * Positions 0 to 6 map to the seven codes. Any other index, such as -1 when nothing is
	 * selected, returns "en".
	 */
	private String indexToLanguage(int index){
		String lang;
		switch (index) {
			case 0:
				lang="en";
				break;
			case 1:
				lang="fr"; break;
			case 2:
				lang="pt"; break;
			case 3:
				lang="es"; break;
			case 4:
				lang="de"; break;
			case 5:
				lang="it"; break;
			case 6:
				lang="ru"; break;
			default:
				lang="en"; break;
		}
		return lang;
	}

	/**
	 * This is the inverse of indexToLanguage, and the two switches must be edited together.
	 * Unknown codes map to 0, which is the "en" position.
	 */
	private int languageToIndex(String lang){
		int index;
		switch (lang) {
			case "en":
				index=0;
				break;
			case "fr":
				index=1; break;
			case "pt":
				index=2; break;
			case "es":
				index=3; break;
			case "de":
				index=4; break;
			case "it":
				index=5; break;
			case "ru":
				index=6; break;
			default:
				index=0; break;
		}
		return index;
	}

}
