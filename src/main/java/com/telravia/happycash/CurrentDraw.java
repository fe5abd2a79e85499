/*
 * Shows the user's active and past draws in two lists, under a custom action bar that shows the
 * balance and links back into MainActivity. onCreateView binds the views and fonts and, when the
 * network is up, starts ActiveDrawDisplay. That task posts the user id, turns the reply into row
 * maps plus a parallel list of logo URLs, fills the active list, and then starts PastDrawDisplay.
 * PastDrawDisplay does the same for past draws and adds a win or try-again line to each row. The
 * past task starts only from the active task's onPostExecute, so the shared Response_code and flag
 * fields serve one request at a time.
 */
package com.telravia.happycash;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telravia.comman.CommanClass;
import com.telravia.comman.CustomListHeight;
import com.telravia.comman.StaticData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CurrentDraw extends Fragment implements OnClickListener
{
	//------------------Variables Declaration--------------------------------
	
	TextView txt_active_draw,txt_currentdraw_descs,txt_title_balance,txt_title_balance_icon,txt_past_draw;
	/**
	 * Regular typeface loaded once in SetFont and reused by both adapters for every row they draw.
	 */
	Typeface Set_font_R;
	ImageView img_invite;
	LinearLayout img_howto,lay_draw_result;
	/**
	 * Raw reply text from the latest request, written by whichever draw task is running in the
	 * background.
	 */
	String Response_code;
	
	//-------------------Alert-----------------------------------------------
	int flag;
	/**
	 * Containers around the two lists; each is switched to wrap content once its list has been
	 * filled.
	 */
	LinearLayout activelist_layout,pastlist_layout;
	
	//=======================Json Object==============================================
		private static final String TAG_activeDraw="offer",
				                    TAG_activeDraw_name="app_name",
				                    TAG_activeDraw_payout="payout",
				                    TAG_Draw_date="activedraws",
				                    TAG_activeDraw_url="offer_logo",
				                    TAG_activeDraw_date="created_date";
		/**
		 * Key of the past-draw reply array that holds each draw's date and status. It is read by
		 * index alongside the offer array, which both replies carry under TAG_activeDraw.
		 */
		private static final String TAG_past_date="pastraws";
		
		/**
		 * Result of each past draw; the past adapter treats "0" as a win and any other value as a
		 * loss.
		 */
		private static final String TAG_draw_result="status";
		/**
		 * Arrays last parsed from each reply; each is read only inside the loop of the task that
		 * filled it.
		 */
		JSONArray activeJson=null;
		JSONArray DateJson=null;
		JSONArray pastJson=null;
		JSONArray pastDateJson=null;
		
		 /**
		  * Row maps keyed by the TAG constants; SimpleAdapter binds app_name, created_date and
		  * payout from them to each row's three text views.
		  */
		 ArrayList<HashMap<String, String>> ActiveDrawList;
		 ArrayList<HashMap<String, String>> PastDrawList;
		 
		 ListView lst_active_draw;
		 ListView lst_past_draw;
		 /**
		  * Logo URLs added in the same loop as the row maps, so index pos in getView finds that
		  * row's logo.
		  */
		 List<String> active_logoList;
		 List<String> past_logoList;

	
	
	
	//======================onCreateView Method=======================================
	   @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	   {
		 
		   	HomeOfferListdisplay.StopRepeatService();
			
			final View view = inflater.inflate(R.layout.current_draw, container, false);
			ActionbarSet();
			
			CommanClass.flag=false;
			// setcontentView must run before SetFont and before the task starts, because both use
			// the views and lists it creates and would otherwise hit null fields.
			setcontentView(view);
			SetFont();
			
			// Without a connection no task runs, so both lists stay empty and only a toast is
			// shown.
			if(StaticData.isNetworkConnected(getActivity()))
			{
					
					try
					{
							// Only the active task is started here; the past-draw task is chained
							// from its onPostExecute.
							new ActiveDrawDisplay().execute();
					} 
					
					catch (Exception e) 
					{
							e.printStackTrace();
					}

						
			}
			
			else
			{
					CommanClass.ShowTost(getActivity(), getString(R.string.intertnet_not_connected));
			}

			return view;
		}
	    
	

			//==============ActionbarSet() Method===========================================
		
		    private void ActionbarSet()
			{
				
					// The title bar is a custom layout inflated with no parent. Its click handlers
					// are wired before it is handed to setCustomView below.
					ViewGroup actionBarLayout = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.titleview_activity, null);
					
			
					img_invite=(ImageView) actionBarLayout.findViewById(R.id.img_invite);
					
					img_invite.setOnClickListener(new OnClickListener()
					{
						
						@Override
						public void onClick(View v) 
						{
								
								
									
								    // setting Flag in Static field
									MainActivity.offers_flag = "5";
									// Both static fields are set before the intent so that
									// MainActivity can read them when it comes to the front.
									// CLEAR_TOP drops any activities above an existing
									// MainActivity.
									ReferralCode.isPopup = true;
									Intent i=new Intent(getActivity(),MainActivity.class);
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
							
						}
					});
			
					//========================Show How To Work====================================
					img_howto =(LinearLayout) actionBarLayout.findViewById(R.id.img_howto);
					img_howto.setOnClickListener(new OnClickListener()
					{
						
						@Override
						public void onClick(View v) 
						{
								CommanClass.showPopup(getActivity(),false);
						}
					});
		
					//===========================BALANCE CHANGE============================================
					
					txt_title_balance = (TextView) actionBarLayout.findViewById(R.id.txt_title_balance_val);
					txt_title_balance_icon = (TextView) actionBarLayout.findViewById(R.id.txt_title_balance);
					// One listener serves both the balance value and its icon, so a tap on either
					// opens MainActivity with offers_flag "7".
					OnClickListener listener = new OnClickListener() 
						{
								@Override
								public void onClick(View v) 
								{
										MainActivity.offers_flag = "7";
										Intent i=new Intent(getActivity(),MainActivity.class);
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(i);
								}
						};
		
					txt_title_balance.setOnClickListener(listener);
					txt_title_balance_icon.setOnClickListener(listener);
		
						
					//---------------User current Balance-------------------
					txt_title_balance.setText(CommanClass.formatMoney(Integer.toString(CommanClass.validated_balance),CommanClass.user_country));
		
					// The host activity must have an action bar; if getActionBar returns null, the
					// next line throws before the custom view is set.
					ActionBar actionBar = getActivity().getActionBar();
					actionBar.setDisplayShowTitleEnabled(false); // disable the default title element
					actionBar.setDisplayShowCustomEnabled(true);
					actionBar.setCustomView(actionBarLayout);
					
					actionBar.setIcon(R.drawable.ic_slider_menu);
					// Solid blue bar background, RGB 0, 138, 255.
					actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(0, 138, 255)));
					TextView title = (TextView) actionBarLayout.findViewById(R.id.txt_title);
					ImageView img_app_name = (ImageView) actionBarLayout.findViewById(R.id.img_app_name);
					
					// The app-name image replaces the text title in the custom bar.
					img_app_name.setVisibility(View.VISIBLE);
					title.setVisibility(View.GONE);	
		}
		
		
	    //==============setContentView() Method=======================================
		
		    private void setcontentView(View view) 
		    {
				
			    	txt_currentdraw_descs=(TextView) view.findViewById(R.id.txt_currentdraw_descs);
			    	txt_active_draw=(TextView) view.findViewById(R.id.txt_active_draw);
			    	txt_past_draw=(TextView) view.findViewById(R.id.txt_past_draw);
			    	lst_past_draw=(ListView) view.findViewById(R.id.lst_past_draw);
			    	lst_active_draw=(ListView) view.findViewById(R.id.lst_active_draw);
					activelist_layout=(LinearLayout) view.findViewById(R.id.activelist_layout);
					pastlist_layout=(LinearLayout) view.findViewById(R.id.pastlist_layout);
					lay_draw_result=(LinearLayout) view.findViewById(R.id.lay_draw_result);
					// Fresh lists are created each time the view is built, so rows from an earlier
					// view are not carried over; the tasks later fill these same instances.
					ActiveDrawList = new ArrayList<HashMap<String, String>>();
					PastDrawList=new ArrayList<HashMap<String, String>>();
					active_logoList=new ArrayList<String>();
					past_logoList=new ArrayList<String>();
		
		}
		
		
		 //=================SetFont========================================================
		
		    private void SetFont() 
		    {
		
				    	Set_font_R=CommanClass.SetFontRegular(getActivity());
				    	txt_currentdraw_descs.setTypeface(Set_font_R);
				    	txt_active_draw.setTypeface(Set_font_R);
				    	txt_past_draw.setTypeface(Set_font_R);
	    
		    }
					
	    //=======================onClick===============================================
					
		    @Override
			public void onClick(View v) 
			{

			}
		

		    //===============Active Draw Display AsyncTask==============================
		    
		    private class ActiveDrawDisplay extends AsyncTask<Void, Void, Void>
			{
				
					
					/**
					 * Runs on the UI thread before the request. A failure to show the dialog is
					 * only printed, so the request still goes ahead.
					 */
					protected void onPreExecute()
					{
							super.onPreExecute();
							//Showing progress dialog
							try 
							{
									StaticData.Pdialog(getActivity());
							}
								
							catch (Exception e) 
							{
									e.printStackTrace();
							}
					}
	

					   /**
					    * Runs off the UI thread and fills only ActiveDrawList, active_logoList and
					    * flag; the views are touched later, in onPostExecute.
					    */
					   protected Void doInBackground(Void... arg)
					   {
								
								 try 
								 {
										 // The request body is a JSON object with a single userid
										 // field, sent as text to useractivedraw.php through
										 // CommanClass.SendURLRequest.
										 JSONObject json = new JSONObject();
										 json.put("userid", CommanClass.user_id);
										 
										 String url="useractivedraw.php";
										 Response_code="";
										 Response_code=CommanClass.SendURLRequest(url, json.toString());
										 Log.e("Reponse....","Reponse:-"+Response_code);
										 Log.w("....","...."+Response_code );
									 
									    // The same reply text is parsed twice: jobj supplies the
									    // ResponseCode and jsonObj supplies the arrays.
									    JSONObject jsonObj = new JSONObject(Response_code);
										JSONObject jobj = new JSONObject(Response_code);
										String result = jobj.getString("ResponseCode");
										
										// Any ResponseCode other than "1" adds no rows and sets no
										// flag, so no alert appears and the list shows whatever it
										// already held.
										if(result.equals("1"))
										{
												activeJson=jsonObj.getJSONArray(TAG_activeDraw);
												// ActiveDrawList is emptied before the loop so that
												// a rerun does not double its rows.
												ActiveDrawList.clear();
												DateJson=jsonObj.getJSONArray(TAG_Draw_date);
												// offer and activedraws are paired by index: row i
												// takes its name, payout and logo from offer[i] and
												// its date from activedraws[i]. If activedraws is
												// shorter, getJSONObject throws JSONException at the
												// first missing index. Rows added before that point
												// stay in the list, and flag is set.
												for(int i=0;i<activeJson.length();i++)
												{
														JSONObject c = activeJson.getJSONObject(i);
														JSONObject c1 = DateJson.getJSONObject(i);
														String appname=c.getString(TAG_activeDraw_name);
														String payout=c.getString(TAG_activeDraw_payout);
														// The payout is formatted for the user's country
														// before it is stored, so the adapter shows it
														// unchanged.
														payout =CommanClass.formatMoney(payout,CommanClass.user_country);														
														String logo_url=c.getString(TAG_activeDraw_url);
														String draw_date=c1.getString(TAG_activeDraw_date);
														
														active_logoList.add(logo_url);
														Log.i("INFO", "active-logo: "+logo_url);
														
															HashMap<String, String> activeMap = new HashMap<String, String>();
															
															
															activeMap.put(TAG_activeDraw_name, appname);
															activeMap.put(TAG_activeDraw_date, draw_date);
															activeMap.put(TAG_activeDraw_payout, payout);
															ActiveDrawList.add(activeMap);
														
													
													
												}
										}
										
								 }
								 catch (JSONException e) 
								 {
										e.printStackTrace();
										flag=1; // a reply that could not be read is shown as no answer
								} 
								 
								 catch (NullPointerException n) 
								 {
										// A NullPointerException during the request or the parse
										// is reported the same way as unreadable JSON.
										n.printStackTrace();
										flag=1;
								}
					
								return null;
				
					  }
		

					  /**
					   * Runs on the UI thread after the background step. The list is built even
					   * when flag was set, from whatever rows were parsed.
					   */
					  protected void onPostExecute(Void result)
					  {
							super.onPostExecute(result);
							try
							{
									
									//Dismiss progress dialog
									StaticData.Pdialog_dismiss();
									// flag is reset to 0 here, before the past task starts, so
									// that task reports only its own failure.
									if(flag==1)
									{
											Log.e("nulldata","result:-");
											flag=0;
											StaticData.NullPointerAlert(getActivity());
									}
									
									
									
									// Row keys and view ids are matched by position in the two
									// arrays: name to txt_app_name, date to txt_app_date, payout
									// to txt_payout_draw. The logo is set separately in getView.
									SpecialAdapter adapter = new SpecialAdapter(
											getActivity(), ActiveDrawList,
											R.layout.active_past_draw_list, new String[] {
												    TAG_activeDraw_name, TAG_activeDraw_date,
												   TAG_activeDraw_payout }, new int[] {
													R.id.txt_app_name, R.id.txt_app_date, R.id.txt_payout_draw });
									
									
									
									lst_active_draw.setAdapter(adapter);
									CustomListHeight.setListViewHeightBasedOnChildren(lst_active_draw);
									LayoutParams params;
									// The enclosing layout is switched to wrap content after the
									// list height is set, so it follows the list.
									params=activelist_layout.getLayoutParams();
									params.height=LayoutParams.WRAP_CONTENT;
									
							        // Started last, so the past request begins only after the
							        // active reply has been handled and the shared Response_code
							        // and flag are free.
							        new PastDrawDisplay().execute();
							}
									
							catch (Exception e) 
							{
									e.printStackTrace();
							}

					}
		
		
		    /**
		     * SimpleAdapter that, after the usual text binding, makes the row visible, applies the
		     * regular font and loads the row's logo with Picasso.
		     */
		    public class SpecialAdapter extends SimpleAdapter 
		    {
		      public SpecialAdapter(Context _context,
		              List<? extends Map<String, ?>> _data, int targetLayout,
		              String[] from, int[] to) 
		            {
		                              
		               super(_context, _data, targetLayout, from, to);
		            }

		            @Override
		      public View getView(final int pos, View convertView, ViewGroup parent) 
		      {
		              // super.getView inflates a new row or reuses convertView, then fills the
		              // mapped text views from the row map at pos.
		              final View view = super.getView(pos, convertView, parent);

		              try{
					              Log.d("POSITION","count"+pos);
					              
					              LinearLayout active_row_layout = (LinearLayout) view.findViewById(R.id.active_row_layout);
					              ImageView img_app_logo = (ImageView) view.findViewById(R.id.img_app_logo);
								  TextView txt_app_name=(TextView) view.findViewById(R.id.txt_app_name);
								  TextView txt_app_date=(TextView) view.findViewById(R.id.txt_app_date);
								  TextView txt_payout_draw=(TextView) view.findViewById(R.id.txt_payout_draw);
								  
								  // This adapter never touches lay_draw_result in the shared row
								  // layout, so the result block keeps whatever visibility the
								  // layout gives it.
								  active_row_layout.setVisibility(View.VISIBLE);
								  txt_app_name.setTypeface(Set_font_R);
					        	  txt_app_date.setTypeface(Set_font_R);
					        	  txt_payout_draw.setTypeface(Set_font_R);
					        	  
								  
								  // The logo is looked up at the row's position, which works
								  // because active_logoList is filled in step with ActiveDrawList.
								  // Picasso loads the image into the view asynchronously.
								  Picasso.with(getActivity())
									.load(active_logoList.get(pos))
									.into(img_app_logo);
								}
					              
								catch(Exception e){
												e.printStackTrace();
								}
								
								return view;
					      }
		    }
			}
		
				 //============================AsyncTask For Past Draw==========================
				
		  private class PastDrawDisplay extends AsyncTask<Void, Void, Void>
		{
									
											
											/**
											 * Shows the progress dialog again for the second
											 * request, because the active task dismissed its
											 * dialog just before starting this one.
											 */
											protected void onPreExecute()
											{
													super.onPreExecute();
													//Showing progress dialog
													try 
													{
															StaticData.Pdialog(getActivity());
													}
														
													catch (Exception e)
													{
															e.printStackTrace();
													}
											}
			

											   protected Void doInBackground(Void... arg) 
											   {
										
														 try 
														 {
																 JSONObject json = new JSONObject();
																 // Same request shape as the active task, sent to
																 // userpastdraw.php.
																 json.put("userid",CommanClass.user_id);
																 
																 String url="userpastdraw.php";
																 Response_code="";
																 Response_code=CommanClass.SendURLRequest(url, json.toString());
																 Log.e("Reponse....","Reponse:-"+Response_code);
																 Log.w("....","...."+Response_code );
															  	
															    JSONObject jsonObj = new JSONObject(Response_code);
																JSONObject jobj = new JSONObject(Response_code);
																String result = jobj.getString("ResponseCode");
																
																// As in the active task, any ResponseCode other than
																// "1" adds no rows and raises no alert.
																if(result.equals("1"))
																{
																		// Past replies also carry their offers under the
																		// offer key; dates and status come from pastraws and
																		// are paired by index.
																		pastJson=jsonObj.getJSONArray(TAG_activeDraw);
																		PastDrawList.clear();
																		pastDateJson=jsonObj.getJSONArray(TAG_past_date);
																		for(int i=0;i<pastJson.length();i++)
																		{
																				JSONObject c = pastJson.getJSONObject(i);
																				JSONObject c1 = pastDateJson.getJSONObject(i);
																				String appname=c.getString(TAG_activeDraw_name);
																				String payout=c.getString(TAG_activeDraw_payout);
																				payout=CommanClass.formatMoney(payout,CommanClass.user_country);
																				String logo_url=c.getString(TAG_activeDraw_url);
																				String draw_date=c1.getString(TAG_activeDraw_date);
																				// status is required; if it is missing, getString
																				// throws JSONException and the task raises the error
																				// alert.
																				String draw_result=c1.getString(TAG_draw_result);
																				
																				past_logoList.add(logo_url);
																				Log.i("INFO", "past-logo: "+logo_url);
																				
																					HashMap<String, String> pastMap = new HashMap<String, String>();
																					
																					
																					pastMap.put(TAG_activeDraw_name, appname);
																					pastMap.put(TAG_activeDraw_date, draw_date);
																					pastMap.put(TAG_activeDraw_payout, payout);
																					// status goes into the row map although
																					// SimpleAdapter does not bind it; getView reads it
																					// back by position.
																					pastMap.put(TAG_draw_result, draw_result);
																					PastDrawList.add(pastMap);
																				
																			
																			
																		}
																}
																
														 }
														 catch (JSONException e) 
														 {
																e.printStackTrace();
																flag=1; // a reply that could not be read is shown as no answer
														} 
														 
														 catch (NullPointerException n) 
														 {
																n.printStackTrace();
																flag=1;
														}
											
														return null;
											
											  }
								

											  /**
											   * Same shape as the active task's onPostExecute, but
											   * nothing is chained after it.
											   */
											  protected void onPostExecute(Void result)
											  {
													super.onPostExecute(result);
													try
													{
															
															//Dismiss progress dialog
															StaticData.Pdialog_dismiss();
														
																if(flag==1)
																{
																		Log.e("nulldata","result:-");
																		flag=0;
																		StaticData.NullPointerAlert(getActivity());
																}
																
															
															// The from array leaves status out, so only the
															// three text views are bound automatically.
															SpecialAdapter adapter = new SpecialAdapter(
																	getActivity(), PastDrawList,
																	R.layout.active_past_draw_list, new String[] {
																		    TAG_activeDraw_name, TAG_activeDraw_date,
																		    TAG_activeDraw_payout }, new int[] {
																			R.id.txt_app_name, R.id.txt_app_date,R.id.txt_payout_draw });
															
															
															lst_past_draw.setAdapter(adapter);
															CustomListHeight.setListViewHeightBasedOnChildren(lst_past_draw);
															LayoutParams params;
															params=pastlist_layout.getLayoutParams();
															params.height=LayoutParams.WRAP_CONTENT;
													
													}
															
													catch (Exception e) 
													{
															e.printStackTrace();
													}

											}
								
								
								    /**
								     * Same as the active adapter, plus it fills the two result
								     * lines from each row's status.
								     */
								    public class SpecialAdapter extends SimpleAdapter 
								    {
								      public SpecialAdapter(Context _context,
								              List<? extends Map<String, ?>> _data, int targetLayout,
								              String[] from, int[] to) 
								            {
								                              
								               super(_context, _data, targetLayout, from, to);
								            }

								            @Override
								      public View getView(final int pos, View convertView, ViewGroup parent) 
								      {
								              final View view = super.getView(pos, convertView, parent);

								              try{
											              Log.d("POSITION","count"+pos);
											              
											              LinearLayout active_row_layout = (LinearLayout) view.findViewById(R.id.active_row_layout);
											              active_row_layout.setVisibility(View.VISIBLE);
											              ImageView img_app_logo = (ImageView) view.findViewById(R.id.img_app_logo);
														  TextView txt_app_name=(TextView) view.findViewById(R.id.txt_app_name);
														  TextView txt_app_date=(TextView) view.findViewById(R.id.txt_app_date);
														  TextView txt_payout_draw=(TextView) view.findViewById(R.id.txt_payout_draw);
														  
														
														  
														  txt_app_name.setTypeface(Set_font_R);
											        	  txt_app_date.setTypeface(Set_font_R);
											        	  txt_payout_draw.setTypeface(Set_font_R);
											        	  
											        	  // This local lay_draw_result hides the fragment
											        	  // field of the same name; it is the result block
											        	  // inside this row.
											        	  LinearLayout lay_draw_result=(LinearLayout) view.findViewById(R.id.lay_draw_result);
											        	  TextView txt_draw_result1 = (TextView)view.findViewById(R.id.txt_draw_result1);
											        	  TextView txt_draw_result2 = (TextView)view.findViewById(R.id.txt_draw_result2);
											        	  lay_draw_result.setVisibility(View.VISIBLE);
											        	  // Example: status "0" shows the two winner strings,
											        	  // while "1" or any other value shows the two
											        	  // try-again strings. Both branches set text, so a
											        	  // reused row never keeps an old result.
											        	  if(PastDrawList.get(pos).get(TAG_draw_result).equals("0")){
											        	  txt_draw_result1.setText(getString(R.string.draw_result_winner1));
											        	  txt_draw_result2.setText(getString(R.string.draw_result_winner2));
											        	  }else{
											        	  txt_draw_result1.setText(getString(R.string.draw_result_try_again1));
											        	  txt_draw_result2.setText(getString(R.string.draw_result_try_again2));	
											        	  }
											        	  // The logo comes from past_logoList at the same
											        	  // position as the row, which it was filled in step
											        	  // with.
											        	  Picasso.with(getActivity())
															.load(past_logoList.get(pos))
															.into(img_app_logo);
											        	  
														}
											              
														catch(Exception e){
																		e.printStackTrace();
														}
														
														return view;
											      }
								    }
																  

		}

}
