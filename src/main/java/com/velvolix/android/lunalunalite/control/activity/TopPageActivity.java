/*
 * Runs the app's top screen, a two-page pager whose page 0 shows the period forecast (next period,
 * ovulation, pregnancy possibility) and whose page 1 shows status cards for skin, diet, beauty,
 * body and an extra index. onCreate wires the views and calls refreshContent, which reads cycle
 * data from CycleDataManager, reduces it to a period state and fills both pages. The same state
 * decides which popup dialog showPopupIfNeeded opens and which web link the page-1 button opens.
 * Changes reported through ObserverHub only set a flag, and onResume acts on that flag or on a
 * change of calendar day. Static entry points let the helper classes of this screen open screens,
 * run a backup and draw random numbers.
 */
package com.velvolix.android.lunalunalite.control.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvolix.android.lunalunalite.R;
import com.velvolix.android.lunalunalite.analytics.AnalyticsHelper;
import com.velvolix.android.lunalunalite.control.NotifyEvent;
import com.velvolix.android.lunalunalite.control.ObserverHub;
import com.velvolix.android.lunalunalite.control.activity.base.BaseActivityWithAds;
import com.velvolix.android.lunalunalite.control.dialog.AbnormalCycleDialog;
import com.velvolix.android.lunalunalite.control.dialog.BackupAlarmDialog;
import com.velvolix.android.lunalunalite.control.dialog.MessageDialog;
import com.velvolix.android.lunalunalite.control.dialog.PregnancyPossibleDialog;
import com.velvolix.android.lunalunalite.control.manager.CycleDataManager;
import com.velvolix.android.lunalunalite.control.model.CycleInfo;
import com.velvolix.android.lunalunalite.data.model.CsvBanner;
import com.velvolix.android.lunalunalite.util.DateUtils;
import com.velvolix.android.lunalunalite.util.SessionStore;
import com.velvolix.android.lunalunalite.util.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

/**
 * Screen state lives in fields shared by the lifecycle callbacks, the click and touch listeners
 * and the helper classes in this package. cycleInfo and periodState are rewritten together by
 * refreshContent and then read by the click, touch and popup logic.
 */
@SuppressLint("HandlerLeak")
public class TopPageActivity extends BaseActivityWithAds implements OnClickListener, OnTouchListener, Observer {

    /**
     * Request code for the how-to-use screen
     */
    private static final int REQ_SHOW_HOW_TO_USE = 1000;

	/**
	 * Created and loaded in onCreate. Every read of cycle data, popup flags, URLs and the ad
	 * setting goes through it, so nothing that uses it may run before onCreate.
	 */
	CycleDataManager dataManager;

    /**
     * Holds two pages, added in onCreate in this order: page 0 is the forecast layout and page 1
     * is the status layout. Its current item decides the analytics type, how Back is handled and
     * whether popups may appear.
     */
    ViewPager viewPager;
    /**
     * Set only the first time dialog id 4 is created. onResume refreshes it while it is showing.
     */
    private PregnancyPossibleDialog pregnancyDialog;

    private LinearLayout calendarLayout;
    private ImageView calendarButton;
    private LinearLayout todayEditLayout;
    private ImageView todayEditButton;
    private ImageView leadRabbit;
    ImageView leadArrow;

    TextView csvMessage = null;

    /**
     * Replaced on each refreshContent call. When there is no data or the cycle is abnormal, the
     * default info is put in its place, so the click, touch and detail handlers read its fields
     * without a null check.
     */
    CycleInfo cycleInfo;
    /**
     * Besides driving the page layout, values 1 and 2 are also used directly as dialog ids by
     * showPopupIfNeeded, so they must stay in step with the cases in onCreateDialog.
     */
    private int periodState;
    /**
     * The banner list and the chosen index are always checked together. An index of -1, or one
     * past the end of the list, means no banner can be acted on.
     */
    List<CsvBanner> csvBanners = null;
    int selectedBannerIndex = -1;
    /**
     * Reached by the helper classes through nextRandom.
     */
    Random random = new Random();

    private TextView nextMensesLabel;
    private TextView betweenMensesText;
    private TextView pregnancyPossibleText;
    private TextView nextMensesDate;
    private TextView nextMensesDay;
    private TextView nextOvulationDate;
    private TextView nextOvulationDay;
    private ImageView pregnancyArrow;
    private FrameLayout skinCard;
    private ImageView skinIcon;
    private TextView skinType;
    private TextView skinStage;
    private FrameLayout dietCard;
    private ImageView dietIcon;
    private TextView dietType;
    private TextView dietStage;
    private FrameLayout beautyCard;
    private ImageView beautyIcon;
    private TextView beautyType;
    private TextView beautyStage;
    private FrameLayout bodyCard;
    private ImageView bodyIcon;
    private TextView bodyType;
    private TextView bodyStageText;
    private FrameLayout extraCard;
    private ImageView extraIcon;
    private TextView extraType;
    private TextView extraStage;

    private LinearLayout skinMoveIcon;
    private LinearLayout dietMoveIcon;
    private LinearLayout beautyMoveIcon;
    private LinearLayout bodyMoveIcon;
    private LinearLayout extraMoveIcon;
    private LinearLayout csvBannerLayout;

    /**
     * Set by update when a matching event arrives, and cleared only after onResume has refreshed
     * the content.
     */
    private boolean needsRefresh;
    /**
     * While false, refreshContent shows no popups. It becomes true once the how-to-use screen has
     * been started.
     */
    private boolean howToUseShown;
    /**
     * Set to true by onStart and cleared by the first onResume after it, so the CSV load runs once
     * per start rather than once per resume.
     */
    private boolean firstResume = true;

    /**
     * Stores the last known date.  If it is different from
     * current date when a resume occurs, then it refreshes
     * all the content.
     */
    private Date lastDate = null;

    /**
     * Pending messages with what 1 are dropped in onStop and those with what 2 in onDestroy. After
     * that the field is set to null, so any code that posts to it must check for null.
     */
    Handler messageHandler = new MessageHandler(this);

    // Entry points used by the helper classes of this screen.
    static int nextRandom(TopPageActivity activity, int bound) {
        // Returns a value from 0 to bound minus 1. The bound must be positive, or Random.nextInt
        // throws IllegalArgumentException.
        return activity.random.nextInt(bound);
    }

    /**
     * Type 1 opens the period start-date screen, type 2 opens the period list, and any other value
     * does nothing.
     */
    static void openPeriodScreen(TopPageActivity activity, int type) {
        switch (type) {
        case 1:
            activity.startActivity(new Intent(activity, PeriodStartDateMainActivity.class));
            break;
        case 2:
            activity.startActivity(new Intent(activity, PeriodListActivity.class));
            break;
        default:
            break;
        }
    }

    static void startBackup(TopPageActivity activity) {
        // BackupTask runs on its own new thread, so it does not block the UI thread.
        new Thread(new BackupTask(activity)).start();
    }

    static void openDataManager(TopPageActivity activity) {
        activity.startActivity(new Intent(activity, DataManagerActivity.class));
    }

    @Override
    public final String getPageTitle() {
        return "主页";
    }

    @Override
    public final String getAnalyticsType() {
        String type;

        // Before onCreate has set the pager, it counts as page 0. For example, a call made before
        // the layout exists reports the forecast type.
        int currentPage = (null != viewPager ? viewPager.getCurrentItem() : 0);
        if (0 == currentPage) {
            type = getString(R.string.analytics_type_top_menses);
        } else {
            type = getString(R.string.analytics_type_top_index);
        }

        return type;
    }

    @Override
    public final void handleBack() {
        // On page 1, Back works like tapping the left tab: it returns to page 0 through onClick,
        // which also runs the tab animation and the popup check. Only on page 0 does Back reach
        // the base class.
        if (1 == viewPager.getCurrentItem()) {
            findViewById(R.id.ll_tab_title_left).performClick();
        } else {
            super.handleBack();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_SHOW_HOW_TO_USE) {
            // The how-to-use display just completed, so display
            // any queued up popups.
            showPopupIfNeeded();
        } else {
            // Any other request code is left to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*
     * (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // Each index card passes its own code to openIndexDetail: 1 skin, 2 diet, 3 beauty, 4
        // body. The extra card has no case here.
        switch (view.getId()) {
        case R.id.fl_top_index_skin:
            openIndexDetail(1);
            break;
        case R.id.fl_top_index_diet:
            openIndexDetail(2);
            break;
        case R.id.fl_top_index_beauty:
            openIndexDetail(3);
            break;
        case R.id.fl_top_index_body:
            openIndexDetail(4);
            break;
        case R.id.ll_tab_title_left:
            // The tab switch happens only when the pager is not already on that page, so a
            // repeated tap does not replay the slide animation.
            if (0 != viewPager.getCurrentItem()) {
                viewPager.setCurrentItem(0);
                showStatusTab();
            }
            break;
        case R.id.ll_tab_title_right:
            if (1 != viewPager.getCurrentItem()) {
                viewPager.setCurrentItem(1);
                showForecastTab();
            }
            break;
        case R.id.ll_pregnancy_possible:
            // A stage of -1 means there is no cycle stage, and then the pregnancy dialog (id 4) is
            // not opened. onTouch applies the same check to its pressed feedback.
            if (-1 != cycleInfo.stage) {
                showDialog(4);
            }
            break;
        case R.id.layout_calendar:
            startActivity(new Intent(this, CalendarMainActivity.class));
            break;
        case R.id.layout_today_edit:
            startActivity(new Intent(this, CalendarDailyActivity.class));
            break;
        case R.id.btn_forweb:
            // Every action that opens a web page checks the network first. When there is none, it
            // shows a toast and returns without starting anything.
            if (!isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), R.string.str_err_msg_no_network,
                               Toast.LENGTH_SHORT).show();
                return;
            }

            String webUrlString;
            // State 3 (past the predicted date) opens the "over" page. States 0, 1 and 2 all open
            // the abnormal-cycle page. In both cases the URL goes through dataManager.buildUrl
            // before it is parsed.
            if (3 == periodState) {
                webUrlString = getString(R.string.str_web_url_index_over_lnln);
            } else {
                webUrlString = getString(R.string.str_web_url_index_abnormal_lnln);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dataManager.buildUrl(webUrlString)));
            startActivity(intent);
            break;

        case R.id.layout_csv_banner:
            // Guards against a banner that is not set or no longer valid. For example, an index of
            // -1, or an index of 2 with a list of two banners, does nothing.
            if (0 > selectedBannerIndex
                    || null == csvBanners
                    || csvBanners.size() <= selectedBannerIndex) {
                break;
            }
            CsvBanner banner = csvBanners.get(selectedBannerIndex);
            // Link type 0 opens the in-app web screen with action NOTIFY and the raw URL in
            // LINK_URL. Type 1 opens the URL built by buildUrl in an external viewer. Any other
            // type does nothing on click.
            if (0 == banner.linkType) {
                if (!isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), R.string.str_err_msg_no_network,
                                   Toast.LENGTH_SHORT).show();
                    return;
                }

                intent = new Intent(this, UrlWebActivity.class);
                intent.setAction("NOTIFY");
                intent.putExtra("LINK_URL",
                                banner.linkUrl);
                startActivity(intent);
            } else if (1 == banner.linkType) {
                if (!isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), R.string.str_err_msg_no_network,
                                   Toast.LENGTH_SHORT).show();
                    return;
                }
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dataManager.buildUrl(banner.linkUrl)));
                startActivity(intent);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only swaps images between pressed and released. The actions themselves are handled in
        // onClick.
        switch (view.getId()) {
        case R.id.ll_pregnancy_possible:
            if (-1 == cycleInfo.stage) {
                break;
            }

            // CANCEL is handled like UP so that the pressed image is reset when the gesture ends
            // outside the view.
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pregnancyArrow.setImageResource(R.drawable.top01_pop_on);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pregnancyArrow.setImageResource(R.drawable.top01_pop_off);
                break;

            default:
                //do nothing
                break;
            }
            break;
        case R.id.layout_calendar:
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                calendarButton.setBackgroundResource(R.drawable.top01_bt01_on);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                calendarButton.setBackgroundResource(R.drawable.top01_bt01);
                break;

            default:
                //do nothing
                break;
            }
            break;
        case R.id.layout_today_edit:
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                todayEditButton.setBackgroundResource(R.drawable.top01_bt02_on);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                todayEditButton.setBackgroundResource(R.drawable.top01_bt02);
                break;

            default:
                //do nothing
                break;
            }
            break;
        case R.id.layout_csv_banner:
            if (0 <= selectedBannerIndex
                    && null != csvBanners
                    && csvBanners.size() > selectedBannerIndex) {
                int type = csvBanners.get(selectedBannerIndex).linkType;
                if (2 == type) {
                    // Banners of this type get no touch feedback.
                    break;
                }
            }
            // When no valid banner is selected, the pressed feedback is still shown.
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                csvBannerLayout.setBackgroundResource(R.drawable.top01_lead_bg_on);
                leadRabbit.setImageResource(R.drawable.top01_lead_rabbit_on);
                leadArrow.setImageResource(R.drawable.top01_lead_arrow_on);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                csvBannerLayout.setBackgroundResource(R.drawable.top01_lead_bg_off);
                leadRabbit.setImageResource(R.drawable.top01_lead_rabbit_off);
                leadArrow.setImageResource(R.drawable.top01_lead_arrow_off);
                break;

            default:
                //do nothing
                break;
            }
            break;
        default:
            //do nothing
            break;
        }
        // Returning false leaves the event unconsumed, so the click listener on the same view
        // still fires.
        return false;
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_page);
        LayoutInflater inflater = this.getLayoutInflater();

        viewPager = findViewById(R.id.viewpager_content);
        // The pages are added to the pager before the adapter is set. The order of these two calls
        // fixes page 0 as the forecast and page 1 as the status page.
        viewPager.addView(inflater.inflate(R.layout.top_menses_forecast,
                                           null));

        viewPager.addView(inflater.inflate(R.layout.top_today_status,
                                           null));

        viewPager.setAdapter(new TopPagerAdapter(this));
        viewPager.setOnPageChangeListener(new PageChangeListener(this));

        dataManager = new CycleDataManager(getApplicationContext());
        dataManager.load();

        // The first-launch handling runs only while the manager reports that it has not yet been
        // done.
        if (!dataManager.isFirstLaunchHandled()) {
        	dataManager.handleFirstLaunch();
        }

        // Read before refreshContent. On a first launch it is false, so the refresh below shows no
        // popups while the how-to-use screen is about to open.
        howToUseShown = dataManager.isHowToUseShown();

        findViewById(R.id.ll_tab_title_left).setOnClickListener(this);
        findViewById(R.id.ll_tab_title_right).setOnClickListener(this);
        nextMensesLabel = findViewById(R.id.tv_next_menses_str);
        betweenMensesText = findViewById(R.id.tv_between_next_menses);
        nextMensesDate = findViewById(R.id.tv_next_menses_date);
        nextMensesDay = findViewById(R.id.tv_next_menses_day);
        nextOvulationDate = findViewById(R.id.tv_next_ovulation_date);
        nextOvulationDay = findViewById(R.id.tv_next_ovulation_day);
        pregnancyPossibleText = findViewById(R.id.tv_pregnancy_possible);
        pregnancyArrow = findViewById(R.id.iv_pregnancy_possible_arrow);
        findViewById(R.id.ll_pregnancy_possible).setOnClickListener(this);
        findViewById(R.id.ll_pregnancy_possible).setOnTouchListener(this);
        calendarLayout = findViewById(R.id.layout_calendar);
        calendarLayout.setOnTouchListener(this);
        calendarLayout.setOnClickListener(this);
        calendarButton = findViewById(R.id.btn_calendar);
        todayEditLayout = findViewById(R.id.layout_today_edit);
        todayEditLayout.setOnTouchListener(this);
        todayEditLayout.setOnClickListener(this);
        todayEditButton = findViewById(R.id.btn_today_edit);

        csvMessage = findViewById(R.id.csv_msg_content);
        csvBannerLayout = findViewById(R.id.linear_csv_banner);
        leadRabbit = findViewById(R.id.notify_lead_rabbit);
        leadArrow = findViewById(R.id.notify_lead_arrow);
        findViewById(R.id.layout_csv_banner).setOnClickListener(this);
        findViewById(R.id.layout_csv_banner).setOnTouchListener(this);
        findViewById(R.id.btn_forweb).setOnClickListener(this);

        // 肌
        skinCard = findViewById(R.id.fl_top_index_skin);
        skinCard.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so setClickable(false) must come after it.
        // Cards start disabled with the move icon hidden, and refreshContent enables each card
        // that has a known stage.
        skinCard.setClickable(false);
        skinIcon = skinCard.findViewById(R.id.img_indexType);
        skinIcon.setImageResource(R.drawable.top02_icon_skin);
        skinType = skinCard.findViewById(R.id.tv_indexType);
        skinType.setText(getString(R.string.str_skin_status_abbreviation));
        skinStage = skinCard.findViewById(R.id.tv_indexStage);
        skinMoveIcon = skinCard.findViewById(R.id.ll_moveIcon);
        skinMoveIcon.setVisibility(View.GONE);
        // 食生活
        dietCard = findViewById(R.id.fl_top_index_diet);
        dietCard.setOnClickListener(this);
        dietCard.setClickable(false);
        dietIcon = dietCard.findViewById(R.id.img_indexType);
        dietIcon.setImageResource(R.drawable.top02_icon_diet);
        dietType = dietCard.findViewById(R.id.tv_indexType);
        dietType.setText(getString(R.string.str_diet_status_abbreviation));
        dietStage = dietCard.findViewById(R.id.tv_indexStage);
        dietMoveIcon = dietCard.findViewById(R.id.ll_moveIcon);
        dietMoveIcon.setVisibility(View.GONE);
        // 美容
        beautyCard = findViewById(R.id.fl_top_index_beauty);
        beautyCard.setOnClickListener(this);
        beautyCard.setClickable(false);
        beautyIcon = beautyCard.findViewById(R.id.img_indexType);
        beautyIcon.setImageResource(R.drawable.top02_icon_beauty);
        beautyType = beautyCard.findViewById(R.id.tv_indexType);
        beautyType.setText(getString(R.string.str_beauty_status_abbreviation));
        beautyStage = beautyCard.findViewById(R.id.tv_indexStage);
        beautyMoveIcon = beautyCard.findViewById(R.id.ll_moveIcon);
        beautyMoveIcon.setVisibility(View.GONE);
        // 体調
        bodyCard = findViewById(R.id.fl_top_index_body);
        bodyCard.setOnClickListener(this);
        bodyCard.setClickable(false);
        bodyIcon = bodyCard.findViewById(R.id.img_indexType);
        bodyIcon.setImageResource(R.drawable.top02_icon_physical);
        bodyType = bodyCard.findViewById(R.id.tv_indexType);
        bodyType.setText(getString(R.string.str_body_status_abbreviation));
        bodyStageText = bodyCard.findViewById(R.id.tv_indexStage);
        bodyMoveIcon = bodyCard.findViewById(R.id.ll_moveIcon);
        bodyMoveIcon.setVisibility(View.GONE);

        extraCard = findViewById(R.id.fl_top_index_sofy);
        extraCard.setOnClickListener(this);
        extraCard.setClickable(false);
        extraIcon = extraCard.findViewById(R.id.img_indexType);
        extraIcon.setImageResource(R.drawable.top02_icon_sofy);
        extraType = extraCard.findViewById(R.id.tv_indexType);
        extraType.setText(getString(R.string.str_sofy_status_abbreviation2));
        extraStage = extraCard.findViewById(R.id.tv_indexStage);
        extraMoveIcon = extraCard.findViewById(R.id.ll_moveIcon);
        extraMoveIcon.setVisibility(View.GONE);

        // Must run after every view field above is assigned, because it writes to all of them.
        refreshContent();

        // Registered here and removed in onDestroy, so update only reaches a live activity.
        ObserverHub.getInstance().addObserver(this);

        // 初回起動時のみ、使い方説明を表示する
        if (!howToUseShown) {
            // The screen is started for a result so that onActivityResult can show any waiting
            // popups when it closes. The flag is saved at once, so the screen is not shown again
            // even if the user leaves it early.
            Intent intent = new Intent(this, HowToUseActivity.class);
            intent.putExtra("howtouseKbn", 1);
            startActivityForResult(intent, REQ_SHOW_HOW_TO_USE);
            dataManager.setHowToUseShown();
            howToUseShown = true;
        }

        // Launch analytics are sent only when MainActivity.launchType is 0.
        if (MainActivity.launchType == 0) {
            AnalyticsHelper.sendLaunch(this);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids 1 and 2 must match periodState values 1 and 2, because showPopupIfNeeded passes the
        // state as the id. Id 4 is the pregnancy dialog and id 5 is the backup alarm. Each managed
        // dialog is created once, and onPrepareDialog runs before every showing.
        Dialog d = null;
        switch (id) {
        case 1: // no period data
            String message = getString(R.string.str_no_period_data_msg);
            MessageDialog messageDialog = new MessageDialog(this, message);
            d = messageDialog;
            messageDialog.setListener(new NoPeriodDataListener(this, id));
            break;
        case 2: // abnormal period cycle
            d = new AbnormalCycleDialog(this);
            break;
        case 4:
            pregnancyDialog = new PregnancyPossibleDialog(this);
            d = pregnancyDialog;
            break;
        case 5:
            BackupAlarmDialog backupDialog = new BackupAlarmDialog(this, R.string.str_backup_alarm_msg);
            d = backupDialog;
            backupDialog.setListener(new BackupAlarmListener(this));
            break;
        default:
            d = super.onCreateDialog(id);
            break;
        }

        return d;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item ids 1, 2 and 3 must match the cases in onOptionsItemSelected.
        MenuItem menuSetting = menu.add(0, 1, 0, StringUtils.toMenuTitle(getString(R.string.str_optionsmenu_setting)));
        menuSetting.setIcon(R.drawable.shiftkey_setting);

        MenuItem menuHowToUse = menu.add(0, 2, 0, getString(R.string.str_optionsmenu_howtouse));
        menuHowToUse.setIcon(R.drawable.shiftkey_how_to_use);

        MenuItem menuHelp = menu.add(0, 3, 0, getString(R.string.str_optionsmenu_help));
        menuHelp.setIcon(R.drawable.shiftkey_help);

        // Indicate to the caller that the menu was successfully created.
        return true;
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Pending messages are removed before the handler reference is cleared, and the activity
        // leaves ObserverHub so the hub no longer holds a destroyed activity.
        csvBanners = null;
        if (null != messageHandler) {
            messageHandler.removeMessages(2);
        }
        messageHandler = null;
        ObserverHub.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
        // Unlike the first launch, the how-to-use screen opened from the menu is started without a
        // result, so closing it does not trigger the popup check.
        case 1: // start act of setting.
            startActivity(new Intent(this, SettingActivity.class));
            break;
        case 2: // start act of howto
            intent = new Intent(this, HowToUseActivity.class);
            intent.putExtra("howtouseKbn", 1);
            startActivity(intent);
            break;
        case 3: // start act of help
            startActivity(new Intent(this, HelpTopActivity.class));
            break;
        default:
            return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case 1: // no period data
            // Each time dialog 1 or 2 is about to show, it is recorded under the same key that
            // showPopupIfNeeded passes to shouldShowPopup.
            dataManager.markPopupShown("popup_show_no_period_data");
            break;

        case 2: // abnormal period cycle
            dataManager.markPopupShown("popup_show_abnormal_period_cycle");
            break;
        default:
            break;
        }
        super.onPrepareDialog(id, dialog);
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Refresh the pregnancy dialog if it is open.
        if (null != pregnancyDialog && pregnancyDialog.isShowing()) {
            pregnancyDialog.refresh();
        }

        // Content is refreshed when update has flagged a change, or when DateUtils.compareDays
        // reports a different day than the last resume. For example, pausing at 23:50 and resuming
        // at 00:10 the next day refreshes the content. On the first resume lastDate is null, so
        // only the flag counts, since onCreate has already refreshed.
        Date nowDate = Clock.now();
        if (needsRefresh || (null != lastDate && DateUtils.compareDays(lastDate, nowDate) != 0)) {
            refreshContent();
            needsRefresh = false;
        }
        lastDate = nowDate;

        // Current cycle stage, or -1 when no cycle information exists.
        int csvPhaseType = -1;
        // Stays -1 if no cycle info exists. The same value goes to the CSV load and to the ad
        // request.
        if (null != cycleInfo) {
            csvPhaseType = cycleInfo.stage;
        }

        // Load the CSV banners once after each start.
        if (firstResume) {
            // The CSV banners load on a separate thread. Coming back from another screen passes
            // through onStart and loads them again, while a resume without a stop does not.
            new Thread(new CsvLoadTask(this, csvPhaseType)).start();
            firstResume = false;
        }

        // The ad request is repeated on every resume.
        requestAd(1,
              csvPhaseType,
              dataManager.getAdSetting());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Makes the next onResume start a new CSV load.
        firstResume = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Messages with what 1 are dropped while the screen is not visible. Messages with what 2
        // remain until onDestroy.
        if (null != messageHandler) {
            messageHandler.removeMessages(1);
        }
    }

    private void openIndexDetail(int indexTypeCode) {
        // The detail screen receives the selected card code together with all four index codes and
        // the stage, so it can show any of the indexes.
        Bundle bundle = new Bundle();
        bundle.putInt("SelectedIndexTypeCode", indexTypeCode);
        bundle.putInt("IndexCodeBeauty",    cycleInfo.beautyIndexCode);
        bundle.putInt("IndexCodeBody",      cycleInfo.bodyIndexCode);
        bundle.putInt("IndexCodeSkin",      cycleInfo.skinIndexCode);
        bundle.putInt("IndexCodeDiet",      cycleInfo.dietIndexCode);
        bundle.putInt("Stage",              cycleInfo.stage);

        Intent intent = new Intent(this, IndexDetailActivity.class);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only NotifyEvent type 1 matters. update touches no views and only sets the flag, and
        // onResume does the refresh.
        if (data instanceof NotifyEvent) {
            if (((NotifyEvent)data).type == 1) {
                needsRefresh = true;
            }
        }
    }

    /**
     * Sets the provided date on a date text item, using the value size
     * for the digits and the text size for the rest.
     * @param textView Date text item
     * @param dateText Date of the item
     */
    private void setDateText(TextView textView, String dateText) {
        // The spans assume that dateText has at least five characters, with value digits at
        // positions 0 to 1 and 3 to 4. For example, with "04月18日", "04" and "18" get the value
        // size and "月" and "日" get the text size. A shorter string makes setSpan throw.
        int textSize = getResources().getDimensionPixelSize(R.dimen.top_next_menses_date_text_size);
        int dateSize = getResources().getDimensionPixelSize(R.dimen.top_next_menses_date_value_size);
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        ssb.append(dateText);
        int dateLen = dateText.length();
        ssb.setSpan(new AbsoluteSizeSpan(dateSize), 0, 2, 0);
        ssb.setSpan(new AbsoluteSizeSpan(textSize), 2, 3, 0);
        ssb.setSpan(new AbsoluteSizeSpan(dateSize), 3, 5, 0);
        ssb.setSpan(new AbsoluteSizeSpan(textSize), 5, dateLen, 0);
        textView.setText(ssb);
    }

    /**
     * Refreshes all content across the tabs with the latest data.
     */
    private void refreshContent() {
        // Period state: 0 normal, 1 no data, 2 abnormal cycle,
        // 3 past the predicted date.
        cycleInfo = dataManager.getCycleInfo();

        // Reset to normal on each refresh. An abnormal cycle gives 2. A daysOver of 0 or more
        // gives 3, so the predicted day itself already counts as state 3.
        periodState = 0;
        if (null != cycleInfo) {
            if (cycleInfo.isAbnormal) {
                // Abnormal cycle: use the default cycle information instead.
                cycleInfo = dataManager.getDefaultCycleInfo();
                periodState = 2;
            } else if (cycleInfo.daysOver >= 0) {
                periodState = 3;
            }
        } else {
            // No data at all, so use the default cycle information.
            cycleInfo = dataManager.getDefaultCycleInfo();
            periodState = 1;
        }

        /*
         * Forecast tab, period information
         */

        if (3 == periodState
                && cycleInfo.daysOver > 0) {
            nextMensesLabel.setText(R.string.str_over_next_menses);
            betweenMensesText.setText(String.valueOf(cycleInfo.daysOver));
        } else {
            nextMensesLabel.setText(R.string.str_between_next_menses);
            betweenMensesText.setText(String.valueOf(cycleInfo.daysToNextMenses));
        }

        // A null date leaves the previous text of both date views in place.
        if (null != cycleInfo.nextMensesDate) {
            setDateText(nextMensesDate, cycleInfo.nextMensesDate);
            nextMensesDay.setText(cycleInfo.nextMensesDay);
        }

        if (null != cycleInfo.nextOvulationDate) {
            setDateText(nextOvulationDate, cycleInfo.nextOvulationDate);
            nextOvulationDay.setText(cycleInfo.nextOvulationDay);
        }

        pregnancyPossibleText.setText(cycleInfo.pregnancyPossibility);
        // Resets the arrow in case a touch left it showing the pressed image.
        pregnancyArrow.setImageResource(R.drawable.top01_pop_off);

        /*
         * Status tab, icon information
         */

        SessionStore store = SessionStore.getInstance();

        // 肌
        skinStage.setText(cycleInfo.skinStage);
        // The text for stage code 0 is the one that marks a stage as unknown. A card whose stage
        // equals it keeps its icon hidden and cannot be clicked, so onClick never opens the detail
        // screen for it.
        String unknownStageText = store.getStageText(0);
        if (!unknownStageText.equals(cycleInfo.skinStage)) {
            skinMoveIcon.setVisibility(View.VISIBLE);
            skinCard.setClickable(true);
        } else {
            skinMoveIcon.setVisibility(View.GONE);
            skinCard.setClickable(false);
        }
        // 食生活
        dietStage.setText(cycleInfo.dietStage);
        if (!unknownStageText.equals(cycleInfo.dietStage)) {
            dietMoveIcon.setVisibility(View.VISIBLE);
            dietCard.setClickable(true);
        } else {
            dietMoveIcon.setVisibility(View.GONE);
            dietCard.setClickable(false);
        }
        // 美容
        beautyStage.setText(cycleInfo.beautyStage);
        if (!unknownStageText.equals(cycleInfo.beautyStage)) {
            beautyMoveIcon.setVisibility(View.VISIBLE);
            beautyCard.setClickable(true);
        } else {
            beautyMoveIcon.setVisibility(View.GONE);
            beautyCard.setClickable(false);
        }
        // 体調
        bodyStageText.setText(cycleInfo.bodyStage);
        if (!unknownStageText.equals(cycleInfo.bodyStage)) {
            bodyMoveIcon.setVisibility(View.VISIBLE);
            bodyCard.setClickable(true);
        } else {
            bodyMoveIcon.setVisibility(View.GONE);
            bodyCard.setClickable(false);
        }

        // The extra card is compared with a different text, taken from getExtraStageText(0).
        unknownStageText = store.getExtraStageText(0);
        extraStage.setText(cycleInfo.extraStage);
        if (!unknownStageText.equals(cycleInfo.extraStage)) {
            extraMoveIcon.setVisibility(View.VISIBLE);
            extraCard.setClickable(true);
        } else {
            extraMoveIcon.setVisibility(View.GONE);
            extraCard.setClickable(false);
        }

        // There are three layouts. State 3 shows the web panel, and its text depends on daysOver:
        // 7 gives cloud_t02 and 8 gives cloud_t03. State 0 without a record shows the index
        // message. Every other case, that is state 0 with a record or states 1 and 2, shows the
        // web panel with cloud_t01.
        if (3 == periodState) {
            findViewById(R.id.linear_index_msg).setVisibility(View.GONE);
            findViewById(R.id.linear_go_lnlnweb).setVisibility(View.VISIBLE);

            // 予測日を過ぎた場合
            if (cycleInfo.daysOver <= 7) {
                // 1-7日
                ((TextView) findViewById(R.id.tv_index_tab_abnomal_text)).
                setText(R.string.str_forecast_over_text);
                ((ImageView) findViewById(R.id.iv_index_abnomal_cloud)).
                setImageResource(R.drawable.cloud_t02);
                ((ImageView) findViewById(R.id.iv_index_abnomal_rabbit_left)).
                setBackgroundResource(R.drawable.index_rabbit_left);
                ((ImageView) findViewById(R.id.iv_index_abnomal_rabbit_right)).
                setBackgroundResource(R.drawable.index_rabbit_right);
            } else {
                // 8日以降
                ((TextView) findViewById(R.id.tv_index_tab_abnomal_text)).
                setText(R.string.str_forecast_over_week_text);
                ((ImageView) findViewById(R.id.iv_index_abnomal_cloud)).
                setImageResource(R.drawable.cloud_t03);
                ((ImageView) findViewById(R.id.iv_index_abnomal_rabbit_left)).
                setBackgroundResource(R.drawable.index_rabbit_left);
                ((ImageView) findViewById(R.id.iv_index_abnomal_rabbit_right)).
                setBackgroundResource(R.drawable.index_rabbit_right);
            }
        } else if (0 == periodState && !cycleInfo.hasRecord) {
            findViewById(R.id.linear_index_msg).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_go_lnlnweb).setVisibility(View.GONE);
        } else {
            findViewById(R.id.linear_index_msg).setVisibility(View.GONE);
            findViewById(R.id.linear_go_lnlnweb).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.tv_index_tab_abnomal_text)).
            setText(R.string.str_index_golnln);
            ((ImageView) findViewById(R.id.iv_index_abnomal_cloud)).
            setImageResource(R.drawable.cloud_t01);
            ((ImageView) findViewById(R.id.iv_index_abnomal_rabbit_left)).
            setBackgroundResource(R.drawable.index_abnomal_rabbit_left);
            ((ImageView) findViewById(R.id.iv_index_abnomal_rabbit_right)).
            setBackgroundResource(R.drawable.index_abnomal_rabbit_right);
        }

        // Popups wait until the how-to-use screen has been shown.
        if (howToUseShown) {
            showPopupIfNeeded();
        }
    }

    /**
     * Show any popup is needed, depending on the current period state.
     */
    private void showPopupIfNeeded() {
        // For example, state 3 with daysOver 0 returns here. State 3 with daysOver 5 goes on, but
        // the switch finds no dialog for it, so only the backup alarm can appear.
        if (0 != viewPager.getCurrentItem()
                || 0 == periodState
                || (null != cycleInfo
                    && 0 == cycleInfo.daysOver)) {
            // Popups only appear on the first page, when the period state
            // is not normal and it is not exactly the predicted day.
            return;
        }

        boolean dialogNeeded = false;
        switch (periodState) {
        case 1:
            dialogNeeded = dataManager.shouldShowPopup("popup_show_no_period_data");
            break;

        case 2:
            dialogNeeded = dataManager.shouldShowPopup("popup_show_abnormal_period_cycle");
            break;

        default:
            break;
        }

        // periodState is passed as the dialog id, which works because ids 1 and 2 in
        // onCreateDialog match those states. At most one popup shows per call, and a state dialog
        // takes priority over the backup alarm.
        if (dialogNeeded) {
            showDialog(periodState);

        } else if (dataManager.needsBackupAlarm()) {
            // The alarm flag is reset before the dialog is shown, so the alarm appears once for
            // each time needsBackupAlarm reports true.
            dataManager.resetBackupAlarm();
            showDialog(5);
        }

    }

    /**
     * Moves the tab highlight to the right tab (page 1) and
     * animates the arrows.
     */
    final void showForecastTab() {
        // Moves the highlight to the tab for page 1. The forecast title turns grey and the status
        // title turns white.
        View forecastArrow = findViewById(R.id.image_today_forcast_arrow);
        View statusArrow = findViewById(R.id.image_today_status_arrow);
        View tabBackground = findViewById(R.id.image_tab_choose_bg);
        View tabBlankBackground = findViewById(R.id.view_tab_blank_bg);

        // Trigger the slide animation. Special case because we might be animating
        // before the view is laid out.
        int animationOffset = tabBackground.getWidth() + tabBlankBackground.getWidth();
        // For example, a 180 px tab background and a 20 px blank give a 200 px slide over 200 ms.
        // When the views are not laid out yet, the widths come from measureView, and a duration of
        // 0 makes the highlight jump into place.
        long duration = 200L;
        if (0 == animationOffset) {
            measureView(tabBackground);
            measureView(tabBlankBackground);
            animationOffset = tabBackground.getMeasuredWidth() + tabBlankBackground.getMeasuredWidth();
            duration = 0L;
        }

        Animation slide = new TranslateAnimation(0.0F, animationOffset, 0.0F, 0.0F);
        // fillAfter keeps the highlight at the end position, because the view's own layout
        // position never changes.
        slide.setFillAfter(true);
        slide.setDuration(duration);
        tabBackground.startAnimation(slide);

        // Transition the arrows.
        if (0 == tabBackground.getWidth()) {
            // Don't bother animating since the view is not laid out yet.
            forecastArrow.setVisibility(View.INVISIBLE);
            statusArrow.setVisibility(View.VISIBLE);
        } else {
            Animation lessen = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.tab_arrow_scale_lessen);
            Animation enlarge = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.tab_arrow_scale_enlarge);
            forecastArrow.startAnimation(lessen);
            statusArrow.startAnimation(enlarge);
        }

        ((TextView) findViewById(R.id.tv_today_forcast_title)).setTextColor(getResources()
                .getColor(R.color.topTabUnChooseTextColor));
        ((TextView) findViewById(R.id.tv_today_status_title)).setTextColor(getResources()
                .getColor(R.color.white));
    }

    /**
     * Moves the tab highlight back to the left tab (page 0), animates
     * the arrows and then checks for popups.
     */
    final void showStatusTab() {
        // Reverses showForecastTab by sliding from the combined width back to 0. When the
        // background is not laid out yet, nothing is animated and the title colours stay as they
        // are, but the popup check below still runs.
        View forecastArrow = findViewById(R.id.image_today_forcast_arrow);
        View statusArrow = findViewById(R.id.image_today_status_arrow);
        View tabBackground = findViewById(R.id.image_tab_choose_bg);
        View tabBlankBackground = findViewById(R.id.view_tab_blank_bg);

        // Only animate once the tab background has been laid out.
        if (0 != tabBackground.getWidth()) {
            int width = tabBackground.getWidth();
            float offset = tabBlankBackground.getWidth() + width;
            Animation slide = new TranslateAnimation(offset, 0.0F, 0.0F, 0.0F);
            slide.setFillAfter(true);
            slide.setDuration(200L);

            // Transition the arrows.
            Animation lessen = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.tab_arrow_scale_lessen);
            Animation enlarge = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.tab_arrow_scale_enlarge);
            tabBackground.startAnimation(slide);
            forecastArrow.startAnimation(enlarge);
            statusArrow.startAnimation(lessen);

            ((TextView) findViewById(R.id.tv_today_status_title)).setTextColor(getResources()
                    .getColor(R.color.topTabUnChooseTextColor));
            ((TextView) findViewById(R.id.tv_today_forcast_title)).setTextColor(getResources()
                    .getColor(R.color.white));
        }

        // Show popups now.
        showPopupIfNeeded();
    }
}
