/*
 * Feeds a RecyclerView of settings rows, choosing one of two lists when it is built: the
 * professional list from MyUtility.getProfSettings or the regular list from MyUtility.getSettings.
 * Each row shows the icon and name from its SettingsDTO, and a tap is routed by the row's key
 * string to an activity, a share sheet, a social-network intent or a help dialog. The regular
 * list's store row can also show a balance, which stays hidden until the hosting screen calls
 * notifyBalanceChange. The context passed in must be an Activity, because it is cast to one for
 * the settings lookup, the share intent and the help dialog.
 */
package com.lanlelor.android.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlelor.android.kuwwati.ContactUsActivity;
import com.lanlelor.android.kuwwati.DashboardActivity;
import com.lanlelor.android.kuwwati.LanguageActivity;
import com.lanlelor.android.kuwwati.ProfessionalStatsActivity;
import com.lanlelor.android.kuwwati.ProfsActivity;
import com.lanlelor.android.kuwwati.PurchaseStoreActivity;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.kuwwati.UpdateActivity;
import com.lanlelor.android.kuwwati.WalletActivity;
import com.lanlelor.android.kuwwati.WebViewActivity;
import com.lanlelor.android.kuwwati.YoutubeActivity;
import com.lanlelor.android.raw.AnalyticEvents;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.DashboardType;
import com.lanlelor.android.raw.MpLanguages;
import com.lanlelor.android.raw.database.DefaultConfig;
import com.lanlelor.android.raw.database.SettingsDTO;
import com.lanlelor.android.utils.AnalyticsUtils;
import com.lanlelor.android.utils.MyUtility;
import com.parse.ParseUser;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.ArrayList;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsViewHolder> {
	private Context mContext;
	/**
	 * Public and read by onBindViewHolder and the click listeners, so a change made from outside
	 * must be followed by a notify call to show on screen.
	 */
	public ArrayList<SettingsDTO> settings;
	/**
	 * -1 means no balance is known yet; while it holds, the store row shows no description.
	 */
	private double balance = -1d;
	/**
	 * Fixed at construction; it picks the list, the click routing and whether the store balance is
	 * shown.
	 */
	private boolean fromProfessional = false;

	public SettingsAdapter(Context context, boolean fromProfessional) {
		this.mContext = context;
		this.fromProfessional = fromProfessional;

		if (fromProfessional) {
			settings = MyUtility.getProfSettings(((Activity) mContext));

			// Drop the last entry when the app is already at or above the configured version
			if (DefaultConfig.profUpdateVersion <= MyUtility.getVersionCode()) {
				// The row is removed by position, so this relies on the order getProfSettings
				// returns.
				settings.remove(settings.size() - 1);
			}

		} else {
			settings = MyUtility.getSettings(((Activity) mContext));
		}
	}

	@Override
	public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_settings_item, null);
		SettingsViewHolder viewHolder = new SettingsViewHolder(itemView);

		return viewHolder;
	}

	/**
	 * Called by the host once the balance is loaded; every row is refreshed because the store
	 * row's position is not tracked here.
	 */
	public void notifyBalanceChange(double balance) {
		this.balance = balance;
		notifyItemRangeChanged(0, settings.size());
	}

	@Override
	public void onBindViewHolder(final SettingsViewHolder holder, final int position) {
		holder.imageView.setImageResource(settings.get(position).image);
		holder.title.setText(settings.get(position).name);
		// Rows are recycled, so the description is cleared and hidden first; otherwise a row that
		// once showed the balance would keep it.
		holder.description.setText("");
		holder.description.setVisibility(View.GONE);
		holder.descriptionTitle.setVisibility(View.GONE);

		// The balance appears only in regular mode, on the "store" row, and once a value other
		// than -1 has been given.
		if (!fromProfessional && settings.get(position).key.equals("store") && balance != -1d) {
			holder.description.setVisibility(View.VISIBLE);
			holder.descriptionTitle.setVisibility(View.VISIBLE);

			// A zero balance in Arabic uses the R.string.zero resource; every other case formats
			// the number with the "#.##" pattern and then in the locale's digits.
			if (balance == 0d && MyUtility.getLanguageId() == MpLanguages.Arabic.getValue()) {
				holder.description.setText(mContext.getString(R.string.zero));
			} else {
				holder.description.setText("" + MyUtility.getNumberInLocaleFormat(MyUtility.changeNumberToEnglishLocale(balance, "#.##")));
			}
		}

		if (fromProfessional) {
			// The listener captures the position at bind time and looks the row up again at click
			// time; a key matching no branch does nothing.
			holder.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (settings.get(position).key.equals("professionals")) {
						mContext.startActivity(new Intent(mContext, ProfsActivity.class));
					} else if (settings.get(position).key.equals("language")) {
						mContext.startActivity(new Intent(mContext, LanguageActivity.class));
					} else if (settings.get(position).key.equals("wallet")) {
						mContext.startActivity(new Intent(mContext, WalletActivity.class));
					} else if (settings.get(position).key.equals("messages")) {
						Intent dashboard = new Intent(mContext, DashboardActivity.class);
						dashboard.putExtra(Constants.DASHBOARD_TYPE, DashboardType.PROFESSIONAL_INBOX);
						mContext.startActivity(dashboard);
					} else if (settings.get(position).key.equals("statistics")) {
						mContext.startActivity(new Intent(mContext, ProfessionalStatsActivity.class));
					} else if (settings.get(position).key.equals("help")) {
						profShowMore((Activity) mContext);
					} else if (settings.get(position).key.equals("update")) {
						Intent intent = new Intent(mContext, UpdateActivity.class);
						intent.putExtra(Constants.UPDATE_FROM_SETTINGS, true);
						mContext.startActivity(intent);
					}
				}
			});
		} else {
			holder.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (settings.get(position).key.equals("professionals")) {
						mContext.startActivity(new Intent(mContext, ProfsActivity.class));
					} else if (settings.get(position).key.equals("store")) {
						mContext.startActivity(new Intent(mContext, PurchaseStoreActivity.class));
					} else if (settings.get(position).key.equals("language")) {
						mContext.startActivity(new Intent(mContext, LanguageActivity.class));
					} else if (settings.get(position).key.equals("share")) {
						AnalyticsUtils.sendEvent(AnalyticEvents.ShareApp, null);
						MyUtility.startShareIntent(((Activity) mContext), mContext.getString(R.string.share_subject), mContext.getString(R.string.share_text) + " " + mContext.getString(R.string.settings_share_url), mContext.getString(R.string.share_text_email) + " " + mContext.getString(R.string.settings_share_url));
					} else if (settings.get(position).key.equals("help")) {
						showMore((Activity) mContext);
					} else if (settings.get(position).key.equals("facebook")) {
						// Tries the app deep link first; if no activity can handle it, the web
						// page is opened instead.
						Intent intent = getOpenFacebookIntent();

						try {
							mContext.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							mContext.startActivity(getFacebookFallbackIntent());
						}
					} else if (settings.get(position).key.equals("instagram")) {
									mContext.startActivity(getInstagramIntent());
					} else if (settings.get(position).key.equals("twitter")) {
									Intent intent = getOpenTwitterIntent();
								mContext.startActivity(intent);
					}
				}
			});
		}
	}

	/**
	 * getPackageInfo throws when the Twitter app is not installed, and the catch then returns the
	 * web URL instead of the deep link.
	 */
	public Intent getOpenTwitterIntent() {
		try {
			mContext.getPackageManager().getPackageInfo("com.twitter.android", 0);
			return new Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getString(R.string.twitter_follow_us_url_deeplink)));
		} catch (Exception e) {
			return new Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getString(R.string.twitter_follow_us_url)));
		}
	}

	/**
	 * Same installed-app check as the Twitter intent; the caller still catches
	 * ActivityNotFoundException, since an installed app may not resolve the deep link.
	 */
	public Intent getOpenFacebookIntent() {
		try {
			mContext.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			return new Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getString(R.string.facebook_like_us_url_deeplink)));
		} catch (Exception e) {
			return getFacebookFallbackIntent();
		}
	}

	public Intent getFacebookFallbackIntent() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getString(R.string.facebook_like_us_url)));
	}

	public Intent getInstagramIntent() {
	    return new Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getString(R.string.instagram_url)));
    }

	/**
	 * Professionals skip the help menu and go straight to the contact screen, carrying the current
	 * Parse user's object id.
	 */
	private void profShowMore(Activity activity) {
		Intent contactUs = new Intent(activity, ContactUsActivity.class);
		contactUs.putExtra(Constants.CONTACT_US_USER_ID, ParseUser.getCurrentUser().getObjectId());
		activity.startActivity(contactUs);
	}

	/**
	 * The parameter shadows the mContext field. The switch indices below match the order of
	 * helpItems, so adding or reordering an entry means changing both.
	 */
	private void showMore(final Activity mContext) {

		String[] helpItems = {mContext.getString(R.string.chat_with_us), mContext.getString(R.string.contact_us), mContext.getString(R.string.settings_help_video), mContext.getString(R.string.settings_help_terms)};

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setAdapter(new SettingsHelpAdapter(mContext, R.layout.widget_settings_help, helpItems), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
					case 0:
						mContext.startActivity(new Intent(mContext, ZopimChatActivity.class));
						break;

					case 1:
						Intent contactUs = new Intent(mContext, ContactUsActivity.class);
						contactUs.putExtra(Constants.CONTACT_US_USER_ID, ParseUser.getCurrentUser().getObjectId());
						mContext.startActivity(contactUs);
						break;

					case 2:
						Intent youtubeActivity = new Intent(mContext, YoutubeActivity.class);
						youtubeActivity.putExtra(Constants.YOUTUBE_URL, DefaultConfig.tutorialUrl);
						mContext.startActivity(youtubeActivity);
						break;

					case 3:
						Intent webview = new Intent(mContext, WebViewActivity.class);
						webview.putExtra(Constants.WEBVIEW_LINK_URL, mContext.getString(R.string.app_terms_link));
						mContext.startActivity(webview);
						break;
				}
			}
		});
		// Cancelable, so a tap outside or the back key closes the menu without acting.
		AlertDialog alert = builder.create();
		alert.setCancelable(true);
		alert.show();

	}

	@Override
	public int getItemCount() {
		if (settings != null)
			return settings.size();
		else
			return 0;
	}
}
