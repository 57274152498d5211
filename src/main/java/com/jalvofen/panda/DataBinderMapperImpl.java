/*
 * Turns a layout id plus an inflated root view into the matching binding object, and converts tag
 * strings and binding ids back into layout ids and names. A layout id first goes through
 * layoutIdToCode to a small local code. getDataBinder then switches on that code, checks the root
 * view's tag against the one expected string for that layout, and constructs the binding.
 * getLayoutId goes the other way, from a tag string through InnerLayoutIdLookup to a layout id,
 * and convertBrIdToString reads InnerBrLookup. All these tables are static and are filled in
 * static initializers when their class is initialized, so they are complete before any method here
 * reads them.
 */
package com.jalvofen.panda;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalvofen.panda.databinding.ActivityAboutMeBindingImpl;
import com.jalvofen.panda.databinding.ActivityAnimatedVideoFullscreenBindingImpl;
import com.jalvofen.panda.databinding.ActivityAppWebBindingImpl;
import com.jalvofen.panda.databinding.ActivityCalculatorBindingImpl;
import com.jalvofen.panda.databinding.ActivityChartFullscreenBindingImpl;
import com.jalvofen.panda.databinding.ActivityEmailLinkLoginBindingImpl;
import com.jalvofen.panda.databinding.ActivityEmailLoginBindingImpl;
import com.jalvofen.panda.databinding.ActivityFeedbackBindingImpl;
import com.jalvofen.panda.databinding.ActivityGraphBindingImpl;
import com.jalvofen.panda.databinding.ActivityHomeHistoryChatBindingImpl;
import com.jalvofen.panda.databinding.ActivityImageGalleryFullscreenBindingImpl;
import com.jalvofen.panda.databinding.ActivityLoginBindingImpl;
import com.jalvofen.panda.databinding.ActivityMainBindingImpl;
import com.jalvofen.panda.databinding.ActivityMultiPhotoBindingImpl;
import com.jalvofen.panda.databinding.ActivityOcrBindingImpl;
import com.jalvofen.panda.databinding.ActivityQrLoginBindingImpl;
import com.jalvofen.panda.databinding.ActivityQuestionVideoFullscreenBindingImpl;
import com.jalvofen.panda.databinding.ActivitySelectGuideBindingImpl;
import com.jalvofen.panda.databinding.ActivitySolveAskBindingImpl;
import com.jalvofen.panda.databinding.ActivitySolveyDetailBindingImpl;
import com.jalvofen.panda.databinding.ActivitySolveyStreamDetailBindingImpl;
import com.jalvofen.panda.databinding.ActivitySolveyStreamDetailV9BindingImpl;
import com.jalvofen.panda.databinding.ActivityTableFullscreenBindingImpl;
import com.jalvofen.panda.databinding.ActivityVipBuyBindingImpl;
import com.jalvofen.panda.databinding.ActivityVipBuyHostBindingImpl;
import com.jalvofen.panda.databinding.ActivityVipBuySuccessBindingImpl;
import com.jalvofen.panda.databinding.ActivityVipModeContrastBindingImpl;
import com.jalvofen.panda.databinding.ActivityVipMonthYearOfferBindingImpl;
import com.jalvofen.panda.databinding.ActivityVipMoreAiBuyBindingImpl;
import com.jalvofen.panda.databinding.ActivityVipPurchasedBindingImpl;
import com.jalvofen.panda.databinding.ActivityVisualAnnotationFullscreenBindingImpl;
import com.jalvofen.panda.databinding.ActivityWebHostBindingImpl;
import com.jalvofen.panda.databinding.ActivityWelcomeBindingImpl;
import com.jalvofen.panda.databinding.FragmentAiTutorBindingImpl;
import com.jalvofen.panda.databinding.FragmentHistoryBindingImpl;
import com.jalvofen.panda.databinding.FragmentMathKeyboardBindingImpl;
import com.jalvofen.panda.databinding.FragmentMeBindingImpl;
import com.jalvofen.panda.databinding.FragmentPlaceholderBindingImpl;
import com.jalvofen.panda.databinding.FragmentScanBindingImpl;
import com.jalvofen.panda.databinding.ItemImageGalleryFullscreenBindingImpl;
import com.jalvofen.panda.databinding.LayoutAnswerAttemptPlaceholderBindingImpl;
import com.jalvofen.panda.databinding.LayoutAnswerAttemptPlaceholderV9BindingImpl;
import com.jalvofen.panda.databinding.ViewAnnotationEntryBindingImpl;
import com.jalvofen.panda.databinding.ViewCalResultBindingImpl;
import com.jalvofen.panda.databinding.ViewLoginButtonBindingImpl;
import com.jalvofen.panda.databinding.ViewMathKeyboardBindingImpl;
import com.jalvofen.panda.databinding.ViewSolveModelSelectorEntryBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each layout must appear in four places that agree: a LAYOUT_ code, its put into layoutIdToCode,
 * its case in the single-view getDataBinder, and its tag key in InnerLayoutIdLookup. If a layout
 * is added to only some of them, one direction of lookup returns null or 0 while the other still
 * works. A layout whose binding takes a View array also needs a case in the array overload.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local codes run from 1 to 47 with no gaps or repeats. They must stay above zero because 0 is
   * the "not ours" result of the layoutIdToCode lookup.
   */
  private static final int LAYOUT_ACTIVITYABOUTME = 1;
  private static final int LAYOUT_ACTIVITYANIMATEDVIDEOFULLSCREEN = 2;
  private static final int LAYOUT_ACTIVITYAPPWEB = 3;
  private static final int LAYOUT_ACTIVITYCALCULATOR = 4;
  private static final int LAYOUT_ACTIVITYCHARTFULLSCREEN = 5;
  private static final int LAYOUT_ACTIVITYEMAILLINKLOGIN = 6;
  private static final int LAYOUT_ACTIVITYEMAILLOGIN = 7;
  private static final int LAYOUT_ACTIVITYFEEDBACK = 8;
  private static final int LAYOUT_ACTIVITYGRAPH = 9;
  private static final int LAYOUT_ACTIVITYHOMEHISTORYCHAT = 10;
  private static final int LAYOUT_ACTIVITYIMAGEGALLERYFULLSCREEN = 11;
  private static final int LAYOUT_ACTIVITYLOGIN = 12;
  private static final int LAYOUT_ACTIVITYMAIN = 13;
  private static final int LAYOUT_ACTIVITYMULTIPHOTO = 14;
  private static final int LAYOUT_ACTIVITYOCR = 15;
  private static final int LAYOUT_ACTIVITYQRLOGIN = 16;
  private static final int LAYOUT_ACTIVITYQUESTIONVIDEOFULLSCREEN = 17;
  private static final int LAYOUT_ACTIVITYSELECTGUIDE = 18;
  private static final int LAYOUT_ACTIVITYSOLVEASK = 19;
  private static final int LAYOUT_ACTIVITYSOLVEYDETAIL = 20;
  private static final int LAYOUT_ACTIVITYSOLVEYSTREAMDETAIL = 21;
  private static final int LAYOUT_ACTIVITYSOLVEYSTREAMDETAILV9 = 22;
  private static final int LAYOUT_ACTIVITYTABLEFULLSCREEN = 23;
  private static final int LAYOUT_ACTIVITYVIPBUYHOST = 24;
  private static final int LAYOUT_ACTIVITYVIPBUYSUCCESS = 25;
  private static final int LAYOUT_ACTIVITYVIPMODECONTRAST = 26;
  private static final int LAYOUT_ACTIVITYVIPMOREAIBUY = 27;
  private static final int LAYOUT_ACTIVITYVIPPURCHASED = 28;
  private static final int LAYOUT_ACTIVITYVISUALANNOTATIONFULLSCREEN = 29;
  private static final int LAYOUT_ACTIVITYWEBHOST = 30;
  private static final int LAYOUT_ACTIVITYWELCOME = 31;
  private static final int LAYOUT_FRAGMENTAITUTOR = 32;
  private static final int LAYOUT_FRAGMENTHISTORY = 33;
  private static final int LAYOUT_FRAGMENTMATHKEYBOARD = 34;
  private static final int LAYOUT_FRAGMENTME = 35;
  private static final int LAYOUT_FRAGMENTPLACEHOLDER = 36;
  private static final int LAYOUT_FRAGMENTSCAN = 37;
  private static final int LAYOUT_ITEMIMAGEGALLERYFULLSCREEN = 38;
  private static final int LAYOUT_LAYOUTANSWERATTEMPTPLACEHOLDER = 39;
  private static final int LAYOUT_LAYOUTANSWERATTEMPTPLACEHOLDERV9 = 40;
  private static final int LAYOUT_VIEWANNOTATIONENTRY = 41;
  private static final int LAYOUT_VIEWCALRESULT = 42;
  private static final int LAYOUT_VIEWLOGINBUTTON = 43;
  private static final int LAYOUT_VIEWMATHKEYBOARD = 44;
  private static final int LAYOUT_VIEWSOLVEMODELSELECTORENTRY = 45;
  /**
   * Codes 46 and 47 come after 45 although their layout names would sort earlier. Their position
   * has no effect, because every case and every put refers to a code by value. Only uniqueness and
   * being above zero matter.
   */
  private static final int LAYOUT_ACTIVITYVIPBUY = 46;
  private static final int LAYOUT_ACTIVITYVIPMONTHYEAROFFER = 47;

  /**
   * Maps R.layout ids to the local codes above. The initial capacity of 47 matches the number of
   * entries put below.
   */
  public static final SparseIntArray layoutIdToCode = new SparseIntArray(47);

  static {
    // Each put pairs a layout id with a literal number, not with the LAYOUT_ constant, so the
    // literal must equal the constant of the same name. For example, activity_main is put as 13
    // and LAYOUT_ACTIVITYMAIN is 13, which sends that id to the activity_main case. A mismatch
    // would route a layout to another layout's case, whose tag check would then throw.
    layoutIdToCode.put(R.layout.activity_about_me, 1);
    layoutIdToCode.put(R.layout.activity_animated_video_fullscreen, 2);
    layoutIdToCode.put(R.layout.activity_app_web, 3);
    layoutIdToCode.put(R.layout.activity_calculator, 4);
    layoutIdToCode.put(R.layout.activity_chart_fullscreen, 5);
    layoutIdToCode.put(R.layout.activity_email_link_login, 6);
    layoutIdToCode.put(R.layout.activity_email_login, 7);
    layoutIdToCode.put(R.layout.activity_feedback, 8);
    layoutIdToCode.put(R.layout.activity_graph, 9);
    layoutIdToCode.put(R.layout.activity_home_history_chat, 10);
    layoutIdToCode.put(R.layout.activity_image_gallery_fullscreen, 11);
    layoutIdToCode.put(R.layout.activity_login, 12);
    layoutIdToCode.put(R.layout.activity_main, 13);
    layoutIdToCode.put(R.layout.activity_multi_photo, 14);
    layoutIdToCode.put(R.layout.activity_ocr, 15);
    layoutIdToCode.put(R.layout.activity_qr_login, 16);
    layoutIdToCode.put(R.layout.activity_question_video_fullscreen, 17);
    layoutIdToCode.put(R.layout.activity_select_guide, 18);
    layoutIdToCode.put(R.layout.activity_solve_ask, 19);
    layoutIdToCode.put(R.layout.activity_solvey_detail, 20);
    layoutIdToCode.put(R.layout.activity_solvey_stream_detail, 21);
    layoutIdToCode.put(R.layout.activity_solvey_stream_detail_v9, 22);
    layoutIdToCode.put(R.layout.activity_table_fullscreen, 23);
    layoutIdToCode.put(R.layout.activity_vip_buy_host, 24);
    layoutIdToCode.put(R.layout.activity_vip_buy_success, 25);
    layoutIdToCode.put(R.layout.activity_vip_mode_contrast, 26);
    layoutIdToCode.put(R.layout.activity_vip_more_ai_buy, 27);
    layoutIdToCode.put(R.layout.activity_vip_purchased, 28);
    layoutIdToCode.put(R.layout.activity_visual_annotation_fullscreen, 29);
    layoutIdToCode.put(R.layout.activity_web_host, 30);
    layoutIdToCode.put(R.layout.activity_welcome, 31);
    layoutIdToCode.put(R.layout.fragment_ai_tutor, 32);
    layoutIdToCode.put(R.layout.fragment_history, 33);
    layoutIdToCode.put(R.layout.fragment_math_keyboard, 34);
    layoutIdToCode.put(R.layout.fragment_me, 35);
    layoutIdToCode.put(R.layout.fragment_placeholder, 36);
    layoutIdToCode.put(R.layout.fragment_scan, 37);
    layoutIdToCode.put(R.layout.item_image_gallery_fullscreen, 38);
    layoutIdToCode.put(R.layout.layout_answer_attempt_placeholder, 39);
    layoutIdToCode.put(R.layout.layout_answer_attempt_placeholder_v9, 40);
    layoutIdToCode.put(R.layout.view_annotation_entry, 41);
    layoutIdToCode.put(R.layout.view_cal_result, 42);
    layoutIdToCode.put(R.layout.view_login_button, 43);
    layoutIdToCode.put(R.layout.view_math_keyboard, 44);
    layoutIdToCode.put(R.layout.view_solve_model_selector_entry, 45);
    // These last two literals must likewise equal LAYOUT_ACTIVITYVIPBUY and
    // LAYOUT_ACTIVITYVIPMONTHYEAROFFER.
    layoutIdToCode.put(R.layout.activity_vip_buy, 46);
    layoutIdToCode.put(R.layout.activity_vip_month_year_offer, 47);
  }

  /**
   * Builds the binding for one root view inflated from layoutId. It returns null only when
   * layoutId is not in layoutIdToCode. For any known layout it either returns a new binding or
   * throws, because each of the 47 codes has a case below that ends in a return or a throw. The
   * component is handed unchanged to the binding constructor.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a key it does not hold. An id from outside this table
    // therefore yields 0, skips the whole block and ends at the final return null.
    int localizedLayoutId = layoutIdToCode.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to be in the table, so views from unknown
      // layouts are never asked for one.
      final Object tag = view.getTag();
      if(tag == null) {
        // A known layout whose root view has no tag is an error here rather than a "not ours"
        // result, so the caller gets a RuntimeException instead of null.
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag string. A tag that belongs to another of these layouts
      // still fails: for example, a view tagged "layout/activity_login_0" but passed with the
      // activity_main id throws.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYABOUTME: {
          // equals is called on the string literal, so a tag of any type can be compared without a
          // cast or a null risk. A tag that is not a String never matches and falls through to the
          // throw.
          if ("layout/activity_about_me_0".equals(tag)) {
            return new ActivityAboutMeBindingImpl(component, view);
          }
          // The message combines the expected layout name with the received tag, so a failure
          // shows both the layout that was asked for and the tag the view actually carried.
          throw new IllegalArgumentException("The tag for activity_about_me is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYANIMATEDVIDEOFULLSCREEN: {
          if ("layout/activity_animated_video_fullscreen_0".equals(tag)) {
            return new ActivityAnimatedVideoFullscreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_animated_video_fullscreen is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYAPPWEB: {
          if ("layout/activity_app_web_0".equals(tag)) {
            return new ActivityAppWebBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_app_web is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCALCULATOR: {
          if ("layout/activity_calculator_0".equals(tag)) {
            return new ActivityCalculatorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_calculator is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHARTFULLSCREEN: {
          if ("layout/activity_chart_fullscreen_0".equals(tag)) {
            return new ActivityChartFullscreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_chart_fullscreen is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEMAILLINKLOGIN: {
          if ("layout/activity_email_link_login_0".equals(tag)) {
            return new ActivityEmailLinkLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_email_link_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEMAILLOGIN: {
          if ("layout/activity_email_login_0".equals(tag)) {
            return new ActivityEmailLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_email_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFEEDBACK: {
          if ("layout/activity_feedback_0".equals(tag)) {
            return new ActivityFeedbackBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_feedback is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYGRAPH: {
          if ("layout/activity_graph_0".equals(tag)) {
            return new ActivityGraphBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_graph is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHOMEHISTORYCHAT: {
          if ("layout/activity_home_history_chat_0".equals(tag)) {
            return new ActivityHomeHistoryChatBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_home_history_chat is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYIMAGEGALLERYFULLSCREEN: {
          if ("layout/activity_image_gallery_fullscreen_0".equals(tag)) {
            return new ActivityImageGalleryFullscreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_image_gallery_fullscreen is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGIN: {
          if ("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        // Worked path: getLayoutId("layout/activity_main_0") gives R.layout.activity_main,
        // layoutIdToCode maps that to 13, and this case matches the same tag string and builds an
        // ActivityMainBindingImpl on the view.
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMULTIPHOTO: {
          if ("layout/activity_multi_photo_0".equals(tag)) {
            return new ActivityMultiPhotoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_multi_photo is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYOCR: {
          if ("layout/activity_ocr_0".equals(tag)) {
            return new ActivityOcrBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_ocr is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYQRLOGIN: {
          if ("layout/activity_qr_login_0".equals(tag)) {
            return new ActivityQrLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_qr_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYQUESTIONVIDEOFULLSCREEN: {
          if ("layout/activity_question_video_fullscreen_0".equals(tag)) {
            return new ActivityQuestionVideoFullscreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_question_video_fullscreen is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSELECTGUIDE: {
          if ("layout/activity_select_guide_0".equals(tag)) {
            return new ActivitySelectGuideBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_select_guide is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSOLVEASK: {
          if ("layout/activity_solve_ask_0".equals(tag)) {
            return new ActivitySolveAskBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_solve_ask is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSOLVEYDETAIL: {
          if ("layout/activity_solvey_detail_0".equals(tag)) {
            return new ActivitySolveyDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_solvey_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSOLVEYSTREAMDETAIL: {
          if ("layout/activity_solvey_stream_detail_0".equals(tag)) {
            return new ActivitySolveyStreamDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_solvey_stream_detail is invalid. Received: " + tag);
        }
        // activity_solvey_stream_detail and its v9 form are separate layouts with separate codes,
        // 21 and 22, and separate tags. A view inflated from one is rejected if passed with the
        // other's id.
        case  LAYOUT_ACTIVITYSOLVEYSTREAMDETAILV9: {
          if ("layout/activity_solvey_stream_detail_v9_0".equals(tag)) {
            return new ActivitySolveyStreamDetailV9BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_solvey_stream_detail_v9 is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTABLEFULLSCREEN: {
          if ("layout/activity_table_fullscreen_0".equals(tag)) {
            return new ActivityTableFullscreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_table_fullscreen is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVIPBUYHOST: {
          if ("layout/activity_vip_buy_host_0".equals(tag)) {
            return new ActivityVipBuyHostBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_vip_buy_host is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVIPBUYSUCCESS: {
          if ("layout/activity_vip_buy_success_0".equals(tag)) {
            return new ActivityVipBuySuccessBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_vip_buy_success is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVIPMODECONTRAST: {
          if ("layout/activity_vip_mode_contrast_0".equals(tag)) {
            return new ActivityVipModeContrastBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_vip_mode_contrast is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVIPMOREAIBUY: {
          if ("layout/activity_vip_more_ai_buy_0".equals(tag)) {
            return new ActivityVipMoreAiBuyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_vip_more_ai_buy is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVIPPURCHASED: {
          if ("layout/activity_vip_purchased_0".equals(tag)) {
            return new ActivityVipPurchasedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_vip_purchased is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVISUALANNOTATIONFULLSCREEN: {
          if ("layout/activity_visual_annotation_fullscreen_0".equals(tag)) {
            return new ActivityVisualAnnotationFullscreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_visual_annotation_fullscreen is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWEBHOST: {
          if ("layout/activity_web_host_0".equals(tag)) {
            return new ActivityWebHostBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_web_host is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWELCOME: {
          if ("layout/activity_welcome_0".equals(tag)) {
            return new ActivityWelcomeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_welcome is invalid. Received: " + tag);
        }
        // Fragment layouts take the same path as the activity ones: the binding is built from the
        // fragment's root view and the component.
        case  LAYOUT_FRAGMENTAITUTOR: {
          if ("layout/fragment_ai_tutor_0".equals(tag)) {
            return new FragmentAiTutorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ai_tutor is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHISTORY: {
          if ("layout/fragment_history_0".equals(tag)) {
            return new FragmentHistoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_history is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMATHKEYBOARD: {
          if ("layout/fragment_math_keyboard_0".equals(tag)) {
            return new FragmentMathKeyboardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_math_keyboard is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTME: {
          if ("layout/fragment_me_0".equals(tag)) {
            return new FragmentMeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_me is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPLACEHOLDER: {
          if ("layout/fragment_placeholder_0".equals(tag)) {
            return new FragmentPlaceholderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_placeholder is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSCAN: {
          if ("layout/fragment_scan_0".equals(tag)) {
            return new FragmentScanBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_scan is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMIMAGEGALLERYFULLSCREEN: {
          if ("layout/item_image_gallery_fullscreen_0".equals(tag)) {
            return new ItemImageGalleryFullscreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_image_gallery_fullscreen is invalid. Received: " + tag);
        }
        // layout_answer_attempt_placeholder and its v9 form are also distinct layouts, codes 39
        // and 40, each accepting only its own tag.
        case  LAYOUT_LAYOUTANSWERATTEMPTPLACEHOLDER: {
          if ("layout/layout_answer_attempt_placeholder_0".equals(tag)) {
            return new LayoutAnswerAttemptPlaceholderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_answer_attempt_placeholder is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTANSWERATTEMPTPLACEHOLDERV9: {
          if ("layout/layout_answer_attempt_placeholder_v9_0".equals(tag)) {
            return new LayoutAnswerAttemptPlaceholderV9BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_answer_attempt_placeholder_v9 is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWANNOTATIONENTRY: {
          if ("layout/view_annotation_entry_0".equals(tag)) {
            return new ViewAnnotationEntryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_annotation_entry is invalid. Received: " + tag);
        }
        // view_cal_result's binding constructor receives a one-element View array wrapping the
        // single view, unlike the plain View passed in most cases. The same layout also has a case
        // in the array overload below.
        case  LAYOUT_VIEWCALRESULT: {
          if ("layout/view_cal_result_0".equals(tag)) {
            return new ViewCalResultBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for view_cal_result is invalid. Received: " + tag);
        }
        // view_login_button uses the same single view wrapped in a one-element array as
        // view_cal_result.
        case  LAYOUT_VIEWLOGINBUTTON: {
          if ("layout/view_login_button_0".equals(tag)) {
            return new ViewLoginButtonBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for view_login_button is invalid. Received: " + tag);
        }
        // view_math_keyboard is the third and last layout here wrapped in an array.
        // fragment_math_keyboard, code 34, is a different layout with its own tag and a plain View
        // constructor.
        case  LAYOUT_VIEWMATHKEYBOARD: {
          if ("layout/view_math_keyboard_0".equals(tag)) {
            return new ViewMathKeyboardBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for view_math_keyboard is invalid. Received: " + tag);
        }
        // After the three array-based layouts, view_solve_model_selector_entry goes back to the
        // plain View constructor.
        case  LAYOUT_VIEWSOLVEMODELSELECTORENTRY: {
          if ("layout/view_solve_model_selector_entry_0".equals(tag)) {
            return new ViewSolveModelSelectorEntryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_solve_model_selector_entry is invalid. Received: " + tag);
        }
        // Codes 46 and 47 are matched exactly like the others; their place at the end of the
        // switch does not affect which case runs.
        case  LAYOUT_ACTIVITYVIPBUY: {
          if ("layout/activity_vip_buy_0".equals(tag)) {
            return new ActivityVipBuyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_vip_buy is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVIPMONTHYEAROFFER: {
          if ("layout/activity_vip_month_year_offer_0".equals(tag)) {
            return new ActivityVipMonthYearOfferBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_vip_month_year_offer is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId had no entry, since every known code either returns or throws
    // inside the switch.
    return null;
  }

  /**
   * Builds a binding for a layout whose binding receives several root views. Only view_cal_result,
   * view_login_button and view_math_keyboard have cases here; other known layouts and unknown ids
   * end in null. The tag check uses the first view alone.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, which also keeps views[0] from being
    // read out of range.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdToCode.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only views[0] is inspected; the tags of any further views in the array are not checked
      // here.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // These three cases mirror the ones in the single-view overload, but pass the caller's whole
      // array to the constructor instead of a one-element wrapper.
      switch(localizedLayoutId) {
        case  LAYOUT_VIEWCALRESULT: {
          if ("layout/view_cal_result_0".equals(tag)) {
            return new ViewCalResultBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for view_cal_result is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWLOGINBUTTON: {
          if ("layout/view_login_button_0".equals(tag)) {
            return new ViewLoginButtonBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for view_login_button is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWMATHKEYBOARD: {
          if ("layout/view_math_keyboard_0".equals(tag)) {
            return new ViewMathKeyboardBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for view_math_keyboard is invalid. Received: " + tag);
        }
      }
    }
    // Also reached for the 44 known layouts that have no case in this switch. Asking this overload
    // for activity_main, for example, gives null rather than an exception, provided views[0] has a
    // tag.
    return null;
  }

  /**
   * Maps a tag string back to its layout id, the reverse of the tag checks in getDataBinder. A
   * null tag and an unknown tag both give 0, so callers cannot tell them apart.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // HashMap.get returns null when the tag is absent, for example "layout/activity_main_1", which
    // differs from a stored key only in its suffix.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The Integer is unboxed only on the non-null branch, so an unknown tag yields 0 instead of a
    // NullPointerException. For example, "layout/fragment_me_0" yields R.layout.fragment_me.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the name stored for a binding id. The table holds a single entry, so 0 gives "_all"
   * and any other id gives null, which is SparseArray's result for a missing key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns the other mappers to consult alongside this one: one from the androidx baseAdapters
   * package and one from the libbase package. Each call creates a new list and new mapper
   * instances, and the initial capacity of 2 matches the two adds.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.jalvofen.libbase.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the id-to-name table read by convertBrIdToString. It is filled once, when this nested
   * class is initialized.
   */
  public static class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      // This single entry maps id 0 to "_all"; the table defines no other ids, which matches its
      // initial capacity of 1.
      sKeys.put(0, "_all");
    }
  }

  /**
   * Holds the tag-to-layout-id table read by getLayoutId. Its keys are the same literals that
   * getDataBinder compares tags against, so a key and its case must change together. Otherwise
   * getLayoutId would resolve a tag that getDataBinder then rejects.
   */
  public static class InnerLayoutIdLookup {
    /**
     * With a capacity of 47, HashMap rounds its table up to 64 slots. At the default load factor
     * of 0.75 the resize threshold is 48, so the 47 entries below fit without a rehash.
     */
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(47);

    static {
      // Each key ends in "_0", the only form the tag checks accept, and each value is a layout id
      // that layoutIdToCode also maps to a code. The order of these puts has no effect on lookups.
      sKeys.put("layout/activity_about_me_0", R.layout.activity_about_me);
      sKeys.put("layout/activity_animated_video_fullscreen_0", R.layout.activity_animated_video_fullscreen);
      sKeys.put("layout/activity_app_web_0", R.layout.activity_app_web);
      sKeys.put("layout/activity_calculator_0", R.layout.activity_calculator);
      sKeys.put("layout/activity_chart_fullscreen_0", R.layout.activity_chart_fullscreen);
      sKeys.put("layout/activity_email_link_login_0", R.layout.activity_email_link_login);
      sKeys.put("layout/activity_email_login_0", R.layout.activity_email_login);
      sKeys.put("layout/activity_feedback_0", R.layout.activity_feedback);
      sKeys.put("layout/activity_graph_0", R.layout.activity_graph);
      sKeys.put("layout/activity_home_history_chat_0", R.layout.activity_home_history_chat);
      sKeys.put("layout/activity_image_gallery_fullscreen_0", R.layout.activity_image_gallery_fullscreen);
      sKeys.put("layout/activity_login_0", R.layout.activity_login);
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/activity_multi_photo_0", R.layout.activity_multi_photo);
      sKeys.put("layout/activity_ocr_0", R.layout.activity_ocr);
      sKeys.put("layout/activity_qr_login_0", R.layout.activity_qr_login);
      sKeys.put("layout/activity_question_video_fullscreen_0", R.layout.activity_question_video_fullscreen);
      sKeys.put("layout/activity_select_guide_0", R.layout.activity_select_guide);
      sKeys.put("layout/activity_solve_ask_0", R.layout.activity_solve_ask);
      sKeys.put("layout/activity_solvey_detail_0", R.layout.activity_solvey_detail);
      sKeys.put("layout/activity_solvey_stream_detail_0", R.layout.activity_solvey_stream_detail);
      sKeys.put("layout/activity_solvey_stream_detail_v9_0", R.layout.activity_solvey_stream_detail_v9);
      sKeys.put("layout/activity_table_fullscreen_0", R.layout.activity_table_fullscreen);
      sKeys.put("layout/activity_vip_buy_host_0", R.layout.activity_vip_buy_host);
      sKeys.put("layout/activity_vip_buy_success_0", R.layout.activity_vip_buy_success);
      sKeys.put("layout/activity_vip_mode_contrast_0", R.layout.activity_vip_mode_contrast);
      sKeys.put("layout/activity_vip_more_ai_buy_0", R.layout.activity_vip_more_ai_buy);
      sKeys.put("layout/activity_vip_purchased_0", R.layout.activity_vip_purchased);
      sKeys.put("layout/activity_visual_annotation_fullscreen_0", R.layout.activity_visual_annotation_fullscreen);
      sKeys.put("layout/activity_web_host_0", R.layout.activity_web_host);
      sKeys.put("layout/activity_welcome_0", R.layout.activity_welcome);
      sKeys.put("layout/fragment_ai_tutor_0", R.layout.fragment_ai_tutor);
      sKeys.put("layout/fragment_history_0", R.layout.fragment_history);
      sKeys.put("layout/fragment_math_keyboard_0", R.layout.fragment_math_keyboard);
      sKeys.put("layout/fragment_me_0", R.layout.fragment_me);
      sKeys.put("layout/fragment_placeholder_0", R.layout.fragment_placeholder);
      sKeys.put("layout/fragment_scan_0", R.layout.fragment_scan);
      sKeys.put("layout/item_image_gallery_fullscreen_0", R.layout.item_image_gallery_fullscreen);
      sKeys.put("layout/layout_answer_attempt_placeholder_0", R.layout.layout_answer_attempt_placeholder);
      sKeys.put("layout/layout_answer_attempt_placeholder_v9_0", R.layout.layout_answer_attempt_placeholder_v9);
      sKeys.put("layout/view_annotation_entry_0", R.layout.view_annotation_entry);
      // view_cal_result, view_login_button and view_math_keyboard are listed like the rest;
      // getLayoutId does not distinguish layouts whose binding takes a View array.
      sKeys.put("layout/view_cal_result_0", R.layout.view_cal_result);
      sKeys.put("layout/view_login_button_0", R.layout.view_login_button);
      sKeys.put("layout/view_math_keyboard_0", R.layout.view_math_keyboard);
      sKeys.put("layout/view_solve_model_selector_entry_0", R.layout.view_solve_model_selector_entry);
      // activity_vip_buy and activity_vip_month_year_offer come last here, as in the other tables.
      // HashMap lookups do not depend on insertion order, so their position changes nothing.
      sKeys.put("layout/activity_vip_buy_0", R.layout.activity_vip_buy);
      sKeys.put("layout/activity_vip_month_year_offer_0", R.layout.activity_vip_month_year_offer);
    }
  }
}
