/*
 * Holds a flat catalogue of string constants inside the companion object of an otherwise empty
 * class, so callers read them as FirebaseEvent.Name without creating an instance. Nothing here
 * sends, checks or combines the strings; callers pass them on, and the values, not the Kotlin
 * names, are what any receiver sees. Most entries are const val, which Kotlin copies into each
 * caller at compile time, so a changed value reaches a caller only after that caller is
 * recompiled. Three entries are plain val and are read at run time through the companion instead.
 * There is no shared mutable state and no required order of calls.
 */
package com.jalvofen.panda.analytics

/**
 * The class has no constructor parameters, fields or methods of its own; every member sits in the
 * companion, so an instance gains nothing.
 */
class FirebaseEvent {
    /**
     * Each const val here compiles to a static final field on FirebaseEvent, so Java callers read
     * FirebaseEvent.USER_TOKEN directly; the three plain vals near the end get a private static
     * field and a getter on FirebaseEvent.Companion instead.
     */
    companion object {
        /**
         * USER_TOKEN and JPUSH_TOKEN have upper-case names but lower-case values, so a text search
         * for the Kotlin name will not find the value.
         */
        const val USER_TOKEN = "user_token"
        const val JPUSH_TOKEN = "jpush_token"
        /**
         * Renaming a constant leaves its value unchanged, so anything that stored the old value
         * still matches; editing the string itself creates a new value that earlier records will
         * not match.
         */
        const val Camera_Request_Popup_Show = "Camera_Request_Popup_Show"


        const val Camera_Request = "Camera_Request"

        const val Camera_Request_Allow = "Camera_Request_Allow"
        /**
         * Camera_Request_deny ends in a lower-case d while Camera_Request_Allow has a capital A;
         * Kotlin string equality is case-sensitive, so the exact casing is part of the value.
         */
        const val Camera_Request_deny = "Camera_Request_deny"
        const val Camera_Request_To_Enable_Click = "Camera_Request_To_Enable_Click"
        /**
         * Intmode_Int_Scan_Finished and ads_int_scan_finished further down hold different strings,
         * so choosing one over the other changes which name a receiver sees.
         */
        const val Intmode_Int_Scan_Finished = "Intmode_Int_Scan_Finished"
        const val Home_Plus_Entry_Show = "Home_Plus_Entry_Show"
        const val Home_Plus_Entry_Click = "Home_Plus_Entry_Click"
        const val My_Plus_Entry_Show = "My_Plus_Entry_Show"
        const val My_Plus_Entry_Click = "My_Plus_Entry_Click"
        const val IAP_MIX_01 = "IAP_MIX_01"
        const val IAP_Purchasing = "IAP_Purchasing"

        /**
         * Params_Subscribed and Params_Unsubscribed start with a capital letter, while
         * Plus_Status_Subscribed and Plus_Status_Unsubscribed below are all lower case; the pairs
         * are not interchangeable, since "Subscribed" == "subscribed" is false.
         */
        const val Params_Subscribed = "Subscribed"

        const val Params_Unsubscribed = "Unsubscribed"

        /* ads: interstitial */
        const val Intmode_Int_Load_Fail = "Intmode_Int_Load_Fail"


        /**
         * This Intmode_Int group and the ads_int group below cover similar steps under separate
         * strings; for example, Intmode_Int_Load_Fail holds "Intmode_Int_Load_Fail" while
         * ads_int_load_fail holds "ads_int_load_fail".
         */
        const val Intmode_Int_Clicked = "Intmode_Int_Clicked"
        const val Intmode_Int_Show_Fail = "Intmode_Int_Show_Fail"
        const val Intmode_Int_Show_Success = "Intmode_Int_Show_Success"
        const val Intmode_Int_Load_Success = "Intmode_Int_Load_Success"
        const val Intmode_Int_Show_Reject = "Intmode_Int_Show_Reject"
        const val Intmode_Int_Closed = "Intmode_Int_Closed"
        const val Intmode_Int_Request_Sent = "Intmode_Int_Request_Sent"
        /**
         * Entries ending in _time, like this one and Intmode_Int_request_to_close_time, hold only
         * a name; this class stores no durations or units.
         */
        const val Intmode_Int_show_to_close_time = "Intmode_Int_show_to_close_time"
        const val Intmode_Int_Request_Reject = "Intmode_Int_Request_Reject"
        const val Start_Solve_Model = "Start_Solve_Model"
        /**
         * Each PARAMS_ value drops the PARAMS_ prefix and may change wording or case:
         * PARAMS_Adapter_Name holds "Ad_Adapter", PARAMS_Error_Msg holds "Ad_Error" and
         * PARAMS_SESSION_ID holds "session_id", so the Kotlin name does not show the value.
         */
        const val PARAMS_Adapter_Name = "Ad_Adapter"
        const val PARAMS_AD_FORMAT = "Ad_Format"
        const val PARAMS_AD_ID = "Ad_Id"
        const val PARAMS_AD_IS_PRELOAD = "Ad_IS_Preload"
        const val PARAMS_AD_POSITION = "Ad_Position"
        const val PARAMS_Error_Msg = "Ad_Error"
        /**
         * The three load_ad_value keys start in lower case without the Ad_ form, so a
         * case-sensitive startsWith("Ad_") that picks up Ad_Format or Ad_Id leaves them out.
         */
        const val PARAMS_Load_Ad_Value = "load_ad_value"
        const val PARAMS_Load_Ad_Value_Currency = "load_ad_value_currency"
        const val PARAMS_Load_Ad_Value_Precision = "load_ad_value_precision"
        const val PARAMS_Load_Vs_Actual = "load_vs_actual"
        const val PARAMS_Reject_Reason = "Reject_Reason"
        const val PARAMS_SESSION_ID = "session_id"
        const val Intmode_Int_request_to_close_time = "Intmode_Int_request_to_close_time"



        /**
         * The ads_ groups are lower case in both name and value, with one group per middle word
         * (int, opensplash, native); each group has request, load, show and close entries.
         */
        const val ads_int_show_reject = "ads_int_show_reject"
        const val ads_int_clicked = "ads_int_clicked"
        const val ads_int_request_sent = "ads_int_request_sent"
        const val ads_int_load_success = "ads_int_load_success"
        const val ads_int_load_fail = "ads_int_load_fail"
        const val ads_int_show_success = "ads_int_show_success"
        const val ads_int_show_fail = "ads_int_show_fail"
        const val ads_int_closed = "ads_int_closed"
        /**
         * ads_int_back_check_sent and ads_int_scan_finished have no counterpart in the opensplash
         * or native groups.
         */
        const val ads_int_back_check_sent = "ads_int_back_check_sent"
        const val ads_int_scan_finished = "ads_int_scan_finished"

        const val ads_opensplash_request_sent = "ads_opensplash_request_sent"
        const val ads_opensplash_load_success = "ads_opensplash_load_success"
        const val ads_opensplash_closed = "ads_opensplash_closed"
        /**
         * ads_appopen_start and ads_apphot_start sit inside the opensplash block but lack the
         * ads_opensplash_ prefix, so a filter on that prefix leaves them out.
         */
        const val ads_appopen_start = "ads_appopen_start"
        const val ads_opensplash_load_fail = "ads_opensplash_load_fail"
        const val ads_opensplash_clicked = "ads_opensplash_clicked"
        const val ads_opensplash_show_success = "ads_opensplash_show_success"
        const val ads_opensplash_show_reject = "ads_opensplash_show_reject"
        const val ads_opensplash_show_fail = "ads_opensplash_show_fail"
        const val ads_apphot_start = "ads_apphot_start"

        /**
         * Freemode_AD_Finish_CoinGet is declared between the opensplash and native groups but
         * carries the Freemode_ prefix; placement in this object has no effect on behaviour.
         */
        const val Freemode_AD_Finish_CoinGet = "Freemode_AD_Finish_CoinGet"
        const val ads_native_request_sent = "ads_native_request_sent"
        const val ads_native_load_success = "ads_native_load_success"
        const val ads_native_closed = "ads_native_closed"
        const val ads_native_show_reject = "ads_native_show_reject"
        const val ads_native_load_fail = "ads_native_load_fail"
        const val ads_native_show_success = "ads_native_show_success"
        const val ads_native_show_fail = "ads_native_show_fail"
        const val ads_native_clicked = "ads_native_clicked"

        /**
         * These two values join Rwd and Int words with fail or show and no underscore, so
         * "Freemode_Rwdfail_Intshow".split("_") yields three parts: Freemode, Rwdfail and Intshow.
         */
        const val Freemode_Rwdfail_Intshow = "Freemode_Rwdfail_Intshow"
        const val Freemode_Rwdfail_Intfail = "Freemode_Rwdfail_Intfail"

        const val Freemode_Rwd_Request_Sent = "Freemode_Rwd_Request_Sent"
        const val Freemode_Rwd_Load_Success = "Freemode_Rwd_Load_Success"
        const val Freemode_Rwd_Load_Fail = "Freemode_Rwd_Load_Fail"

        /**
         * Test_Android_Rwd_Ctr2 is placed among the Freemode_Rwd entries but starts with Test_, so
         * a prefix filter groups it with the test entries, not with its neighbours.
         */
        const val Test_Android_Rwd_Ctr2 = "Test_Android_Rwd_Ctr2"

        const val Freemode_Rwd_Clicked = "Freemode_Rwd_Clicked"
        const val Freemode_Rwd_Show_Success = "Freemode_Rwd_Show_Success"
        const val Freemode_Rwd_Show_Fail = "Freemode_Rwd_Show_Fail"
        /**
         * Freemode_Rwd_ShowSuc_CoinGet and Freemode_Int_ShowSuc_CoinGet use the short ShowSuc
         * where the neighbouring entries spell Show_Success; the short form is part of each value.
         */
        const val Freemode_Rwd_ShowSuc_CoinGet = "Freemode_Rwd_ShowSuc_CoinGet"

        const val Freemode_Int_ShowSuc_CoinGet = "Freemode_Int_ShowSuc_CoinGet"

        /* ads: Ad Pre Load */
        const val JPush_Ad_Pre_Load_Success = "JPush_Ad_Pre_Load_Success"
        /**
         * In the Pre Load group, Received lacks the Load word that the other three values carry,
         * so a substring match on "_Ad_Pre_Load_" covers three of the four entries.
         */
        const val JPush_Ad_Pre_Received = "JPush_Ad_Pre_Received"
        const val JPush_Ad_Pre_Load_Fail = "JPush_Ad_Pre_Load_Fail"
        const val JPush_Ad_Pre_Load_Reject = "JPush_Ad_Pre_Load_Reject"

        const val QuestionEdit_CheckResult = "QuestionEdit_CheckResult"
        const val QuestionComplete_CheckResult = "QuestionComplete_CheckResult"
        const val Solution_SectionTab_Click = "Solution_SectionTab_Click"
        const val Solution_SwitchModes_Click = "Solution_SwitchModes_Click"
        const val Solution_TryAgain_Click = "Solution_TryAgain_Click"
        const val Solution_TryAgain_Mode_Click = "Solution_TryAgain_Mode_Click"
        const val Solution_WaitForAnswer_Toast_Show = "Solution_WaitForAnswer_Toast_Show"
        const val History_Question_Click = "History_Question_Click"
        const val History_Question_Followup_Click = "History_Question_Followup_Click"
        /**
         * Single and Multiple are bare words whose values equal their names, like QNumber and
         * multiModel further down.
         */
        const val Single = "Single"
        const val Multiple = "Multiple"
        const val Switch_Model_Solve_Show = "Switch_Model_Solve_Show"
        const val Switch_Model_Solve_Click = "Switch_Model_Solve_Click"
        const val Model_List_Select_Show = "Model_List_Select_Show"
        const val Model_List_Select_Click = "Model_List_Select_Click"
        const val Photograph_Upload_Click = "Photograph_Upload_Click"

        const val Push_Message_Received = "Push_Message_Received"
        const val Purchase_TryToPurchase = "Purchase_TryToPurchase"
        const val Channel_Adjust = "Channel_Adjust"
        /**
         * The test entries use two capitalisations of the prefix, TEST_ and Test_, so a
         * case-sensitive startsWith("TEST_") misses Test_Android_Rwd_Ctr2, the
         * Test_Android_HotStart entries and Test_OnBoarding_Buy_Interrupt.
         */
        const val TEST_iOS_Android = "TEST_iOS_Android"
        /**
         * User_Language holds "UserLanguage" with no underscore, and device_language near the end
         * is a separate lower-case string.
         */
        const val User_Language = "UserLanguage"
        /**
         * Photo_Phototype_Click holds "Photo_PhotoType_Click" with a capital T, so the name and
         * value differ in case.
         */
        const val Photo_Phototype_Click = "Photo_PhotoType_Click"








        /* Followup */
        const val Followup_Page = "Followup_Page"
        /**
         * The Followup block keeps the Followup_ prefix but varies case after it, as in
         * Followup_Success and Followup_send; in each entry the value matches the constant name
         * exactly.
         */
        const val Followup_Stay_Time = "Followup_Stay_Time"
        const val Followup_Success = "Followup_Success"
        /**
         * Followup_First_Token_time and Followup_Last_Token_time are separate from the
         * solve_time_first_token and solve_time_last_token pair declared later.
         */
        const val Followup_First_Token_time = "Followup_First_Token_time"
        const val Followup_Last_Token_time = "Followup_Last_Token_time"
        const val Followup_send = "Followup_send"
        const val Followup_Fail = "Followup_Fail"
        const val Followup_mic_click = "Followup_mic_click"
        const val Followup_micaccess_fail = "Followup_micaccess_fail"
        const val Followup_record_start = "Followup_record_start"
        const val Followup_record_fail = "Followup_record_fail"
        const val Followup_record_instant_send = "Followup_record_instant_send"
        const val Followup_record_end = "Followup_record_end"
        const val Followup_page_Bottom_send = "Followup_page_Bottom_send"
        const val Followup_record_cancel = "Followup_record_cancel"
        /**
         * The five Conver entries use page in lower case, while Followup_Page holds
         * "Followup_Page"; the two forms are distinct values.
         */
        const val Followup_page_Conver_Dislike = "Followup_page_Conver_Dislike"
        const val Followup_page_Conver_Refresh = "Followup_page_Conver_Refresh"
        const val Followup_page_Conver_Reload = "Followup_page_Conver_Reload"
        const val Followup_page_Conver_Copy = "Followup_page_Conver_Copy"
        const val Followup_page_Conver_Like = "Followup_page_Conver_Like"

        const val Answer_Followup_Step_Clicked = "Answer_Followup_Step_Clicked"
        const val Answer_Followup_Bottom_send = "Answer_Followup_Bottom_send"

        const val Followup_FreeLimit_Click = "Followup_FreeLimit_Click"
        const val Followup_FreeLimit_Lock = "Followup_FreeLimit_Lock"

        /**
         * The Answer_Feedback entries and the Feedback_Submit entries after them start with
         * different words, so they share no common prefix even though they are declared together.
         */
        const val Answer_Feedback_Reanswer_Clicked = "Answer_Feedback_Reanswer_Clicked"
        const val Answer_Feedback_Reanswer_ChooseModel = "Answer_Feedback_Reanswer_ChooseModel"
        const val Answer_Feedback_Moredetailed_Clicked = "Answer_Feedback_Moredetailed_Clicked"
        const val Answer_Feedback_Moreconcise_Clicked = "Answer_Feedback_Moreconcise_Clicked"
        const val Feedback_Submit_Reanswer_Click = "Feedback_Submit_Reanswer_Click"
        const val Feedback_Submit_Only = "Feedback_Submit_Only"
        const val Answer_Finish_Push_Show = "Answer_Finish_Push_Show"
        const val Answer_Finish_Push_Click = "Answer_Finish_Push_Click"
        const val Answer_Page_Plus_Entry_Show = "Answer_Page_Plus_Entry_Show"
        const val Answer_Page_Plus_Entry_Click = "Answer_Page_Plus_Entry_Click"
        const val Answer_Page_From_Scan = "Answer_Page_From_Scan"



        /**
         * Ads_Init_Time starts with a capital A, unlike the ads_ groups above, so a case-sensitive
         * search for "ads_" does not match it.
         */
        const val Ads_Init_Time = "Ads_Init_Time"
        const val D2_Three_Solve_Success = "D2_Three_Solve_Success"
        const val Solve_Success_UV = "Solve_Success_UV"
        const val Solve_Success_PV = "Solve_Success_PV"
        const val Solve_Success_Model = "Solve_Success_Model"
        const val Solve_Lock_Page_Show = "Solve_Lock_Page_Show"
        const val Solve_Lock_Page_Click = "Solve_Lock_Page_Click"
        const val Solve_Lock_Continue_Pop = "Solve_Lock_Continue_Pop"
        const val Solve_Lock_Continue_Click = "Solve_Lock_Continue_Click"
        /**
         * Subscrib appears in exactly this form in both name and value of these two entries; an
         * equality check needs that same spelling.
         */
        const val Subscrib_Success_Page_Show = "Subscrib_Success_Page_Show"
        const val Subscrib_Success_Page_Solve_Click = "Subscrib_Success_Page_Solve_Click"
        const val ARPDAU_top_thirty_percentile_binned_ver1 = "ARPDAU_top_thirty_percentile_binned_ver1"
        const val Plus_Benefits_Page_Show = "Plus_Benefits_Page_Show"
        const val Plus_Benefits_Page_Upgrade_Click = "Plus_Benefits_Page_Upgrade_Click"
        const val Plus_Benefits_subscribed_Page_Show = "Plus_Benefits_subscribed_Page_Show"
        /**
         * The Google_Play_ entries and the SP_ entries below form two parallel groups with their
         * own strings; for example, Google_Play_Pay_Cancel and SP_Pay_Cancel are different values.
         */
        const val Google_Play_Subscribe_Success = "Google_Play_Subscribe_Success"
        const val Google_Play_Pay_Cancel = "Google_Play_Pay_Cancel"
        const val Google_Play_Pay_Success = "Google_Play_Pay_Success"
        const val Google_Play_Pay_Fail = "Google_Play_Pay_Fail"
        const val SP_Purchasing = "SP_Purchasing"
        const val SP_Subscription_Manage_Show = "SP_Subscription_Manage_Show"
        const val SP_Subscription_Cancel_Confirm_Show = "SP_Subscription_Cancel_Confirm_Show"
        const val SP_Subscription_Cancel_Result_Show = "SP_Subscription_Cancel_Result_Show"
        const val SP_Reactivate_Result_Show = "SP_Reactivate_Result_Show"
        const val SP_Subscription_Cancel_Success = "SP_Subscription_Cancel_Success"
        const val SP_Subscription_Cancel_Fail = "SP_Subscription_Cancel_Fail"
        const val SP_Reactivate_Click = "SP_Reactivate_Click"
        const val SP_Subscription_Cancel_Click = "SP_Subscription_Cancel_Click"
        const val SP_Reactivate_Success = "SP_Reactivate_Success"
        const val SP_Reactivate_Fail = "SP_Reactivate_Fail"
        const val SP_Pay_Cancel = "SP_Pay_Cancel"
        const val SP_Pay_Fail = "SP_Pay_Fail"
        const val SP_Pay_Check_Fail = "SP_Pay_Check_Fail"
        const val SP_Checkout_Web_Load_Start = "SP_Checkout_Web_Load_Start"
        const val SP_Checkout_Web_Load_Finish = "SP_Checkout_Web_Load_Finish"
        const val SP_Checkout_Web_Show = "SP_Checkout_Web_Show"
        const val SP_Checkout_Web_Http_Error = "SP_Checkout_Web_Http_Error"
        const val SP_Checkout_Web_Render_Gone = "SP_Checkout_Web_Render_Gone"
        const val SP_Checkout_Web_Rebuild = "SP_Checkout_Web_Rebuild"
        const val SP_Checkout_Web_Rebuild_Skip = "SP_Checkout_Web_Rebuild_Skip"
        /**
         * Solve_Compat_Render_Fallback and Solve_Compat_Render_Rebuild_Fail are declared among the
         * SP_Checkout_Web entries but carry a Solve_ prefix, so prefix filters place them
         * elsewhere.
         */
        const val Solve_Compat_Render_Fallback = "Solve_Compat_Render_Fallback"
        const val Solve_Compat_Render_Rebuild_Fail = "Solve_Compat_Render_Rebuild_Fail"
        const val SP_Checkout_Web_Load_Error = "SP_Checkout_Web_Load_Error"
        const val SP_Pay_Push_Handled = "SP_Pay_Push_Handled"
        const val SP_Pay_Success = "SP_Pay_Success"
        const val SP_Already_Backend_Plus = "SP_Already_Backend_Plus"
        const val SP_Create_Session_No_Qonversion = "SP_Create_Session_No_Qonversion"
        const val SP_Login_Required = "SP_Login_Required"
        const val SP_Eligibility_Changed = "SP_Eligibility_Changed"
        /**
         * The four SP_Checkout_Push entries end in Received, Verify_Result, UI_Verify_Result and
         * Invalid; only UI_ separates the two verify values.
         */
        const val SP_Checkout_Push_Received = "SP_Checkout_Push_Received"
        const val SP_Checkout_Push_Verify_Result = "SP_Checkout_Push_Verify_Result"
        const val SP_Checkout_Push_UI_Verify_Result = "SP_Checkout_Push_UI_Verify_Result"
        const val SP_Checkout_Push_Invalid = "SP_Checkout_Push_Invalid"
        const val Google_Play_Query_Fail = "Google_Play_Query_Fail"
        /**
         * Photograph_Upload_Submit_new ends in a lower-case new that is part of the value.
         */
        const val Photograph_Upload_Submit_new = "Photograph_Upload_Submit_new"
        const val Photograph_Add_More_Click_Photos = "Photograph_Add_More_Click_Photos"
        const val Photograph_Add_More_Close = "Photograph_Add_More_Close"
        const val Photograph_Add_More_Delete = "Photograph_Add_More_Delete"
        const val Photograph_Add_More_Select = "Photograph_Add_More_Select"
        const val Photograph_Add_More_Select_Delete = "Photograph_Add_More_Select_Delete"
        const val Photograph_Add_More_CropFrame_Adjust = "Photograph_Add_More_CropFrame_Adjust"
        const val Photograph_Add_More_Exit_Dialog_Show = "Photograph_Add_More_Exit_Dialog_Show"
        const val Photograph_Add_More_Exit_Dialog_Exit = "Photograph_Add_More_Exit_Dialog_Exit"
        const val Photograph_Add_More_Exit_Dialog_Keep = "Photograph_Add_More_Exit_Dialog_Keep"
        const val Photograph_Add_More_Click = "Photograph_Add_More_Click"
        const val Photograph_Add_More_Solve_Click = "Photograph_Add_More_Solve_Click"
        const val Photograph_OCR_Fail = "Photograph_OCR_Fail"
        const val Photograph_TakePhoto_Click = "Photograph_TakePhoto_Click"
        /**
         * Photograph_TakePhoto_sublit must be matched with this exact spelling, because the value
         * is the name as written.
         */
        const val Photograph_TakePhoto_sublit = "Photograph_TakePhoto_sublit"
        const val Offer_Page = "Offer_Page"
        const val Offer_Page_Plans_Click = "Offer_Page_Plans_Click"
        const val Offer_Page_Close = "Offer_Page_Close"
        /**
         * Sp_Query_Fail has a lower-case p, so startsWith("SP_") does not match it, while it
         * matches every payment entry above.
         */
        const val Sp_Query_Fail = "Sp_Query_Fail"
        const val Offer_Page_Sub_Success = "Offer_Page_Sub_Success"
        const val Offer_Page_Click = "Offer_Page_Click"
        const val Chat_Send = "Chat_Send"
        const val Chat_Send_Success = "Chat_Send_Success"
        const val Chat_Send_Fail = "Chat_Send_Fail"
        const val Reanswer_Page_Show = "Reanswer_Page_Show"
        const val Reanswer_Solve_Success = "Reanswer_Solve_Success"
        const val Reanswer_Solve_Fail = "Reanswer_Solve_Fail"
        const val ColorMode_Start = "ColorMode_Start"
        const val Setting_ColorMode_Change = "Setting_ColorMode_Change"
        /**
         * Language_OCRFail_Result joins OCR and Fail with no underscore, so it is not
         * Language_OCR_Result with a suffix added.
         */
        const val Language_OCR_Result = "Language_OCR_Result"
        const val Language_OCRFail_Result = "Language_OCRFail_Result"
        const val Language_Setting_Change = "Language_Setting_Change"
        const val Language_AnswerLangChange_Click = "Language_AnswerLangChange_Click"
        /**
         * QNumber is a bare word whose value equals its name.
         */
        const val QNumber = "QNumber"

        /**
         * solution_keyword_click is all lower case, unlike the Solution_ entries earlier, so the
         * two do not share a case-sensitive prefix.
         */
        const val solution_keyword_click = "solution_keyword_click"

        /* Solve Graphs */
        const val Solve_Graph_Stream_Token = "Solve_Graph_Stream_Token"
        /**
         * The graph entries use the Solve_Graph_ prefix except param_table_view_full_click, which
         * is declared among them in lower-case form.
         */
        const val Solve_Graph_Load_Graph_Error = "Solve_Graph_Load_Graph_Error"
        const val Solve_Graph_View = "Solve_Graph_View"
        const val Solve_Graph_Click = "Solve_Graph_Click"
        const val param_table_view_full_click = "param_table_view_full_click"
        const val Solve_Graph_Success = "Solve_Graph_Success"

        /**
         * render_error is a separate lower-case value from the Solve_Compat_Render entries.
         */
        const val render_error = "render_error"
        const val TEST_MultiModel_NoAuto_New = "TEST_MultiModel_NoAuto_New"
        /**
         * TEST_ios_Old holds "TEST_iOS_Old", so the name and value differ in the casing of the
         * middle word.
         */
        const val TEST_ios_Old = "TEST_iOS_Old"
        const val TEST_SP_Payment_Experiment = "TEST_SP_Payment_Experiment"
        const val TEST_SP_Payment_Control = "TEST_SP_Payment_Control"
        /**
         * Both TEST_G_Annotation values end in a V2 suffix that the Kotlin names omit; for
         * example, TEST_G_Annotation_Exposed holds "TEST_G_Annotation_ExposedV2", so the name
         * alone does not give the full value.
         */
        const val TEST_G_Annotation_Exposed = "TEST_G_Annotation_ExposedV2"
        const val TEST_G_Annotation_Control = "TEST_G_Annotation_ControlV2"

        const val Solve_Solving_PageEnter = "Solve_Solving_PageEnter"
        const val Crop_Page_model_Switch_Show = "Crop_Page_model_Switch_Show"
        const val Crop_Page_model_Switch_Click = "Crop_Page_model_Switch_Click"
        const val onboarding_Intro_Model_Show = "onboarding_Intro_Model_Show"
        const val onboarding_Intro_Model_Free_Trial_Click = "onboarding_Intro_Model_Free_Trial_Click"
        const val Solve_Solving_PageEnter_helpful_click = "Solve_Solving_PageEnter_helpful_click"
        const val Solve_Solving_PageEnter_nohelp_click = "Solve_Solving_PageEnter_nohelp_click"
        const val OCR_recognition_success = "OCR_recognition_success"
        const val OCR_recognition_time = "OCR_recognition_time"
        /**
         * The photo_crop_confirm entries and photo_submit_time have lower-case names but values
         * starting with a capital P; for example, photo_crop_confirm_page holds
         * "Photo_crop_confirm_page".
         */
        const val photo_crop_confirm_page = "Photo_crop_confirm_page"
        const val photo_crop_confirm_time = "Photo_crop_confirm_time"
        const val photo_crop_confirm_click = "Photo_crop_confirm_click"
        const val photo_crop_confirm_click_crop = "Photo_crop_confirm_click_crop"
        const val photo_crop_confirm_cancel = "Photo_crop_confirm_cancel"
        const val photo_crop_confirm_rotate = "Photo_crop_confirm_rotate"
        const val photo_submit_time = "Photo_submit_time"
        const val onboarding_how_to_use = "onboarding_how_to_use"
        const val onboarding_how_to_use_video_play = "onboarding_how_to_use_video_play"
        const val onboarding_how_to_use_close = "onboarding_how_to_use_close"
        /**
         * onboarding_how_to_use_getstared must be matched exactly as spelled in its value.
         */
        const val onboarding_how_to_use_getstared = "onboarding_how_to_use_getstared"
        const val onboarding_identity_page_skip = "onboarding_identity_page_skip"
        const val click_tab_practice = "click_tab_practice"
        const val scan_help_page = "scan_help_page"
        const val OCR_Plus_Entry_Show = "OCR_Plus_Entry_Show"
        const val OCR_Plus_Entry_Click = "OCR_Plus_Entry_Click"
        const val OCR_Plus_Entry_Close_Click = "OCR_Plus_Entry_Close_Click"
        const val OCR_Plus_Entry_Ad_Solve_Click = "OCR_Plus_Entry_Ad_Solve_Click"

        /**
         * app_start is also a prefix of app_start_cold and app_start_hot, so
         * startsWith("app_start") selects all three, while equality selects only one.
         */
        const val app_start = "app_start"
        const val app_start_cold = "app_start_cold"
        const val app_start_hot = "app_start_hot"
        const val solve_app_launch = "solve_app_launch"
        const val solve_page_rendered = "solve_page_rendered"
        const val h5_no_response = "h5_no_response"

        const val incomplete_solve_click = "incomplete_solve_click"
        const val white_screen_detected = "white_screen_detected"
        const val multimodel_result_show = "multimodel_result_show"
        /**
         * multiModel keeps camelCase in its value, while multimodel_result_show just above uses
         * lower case, so the same word appears in two casings.
         */
        const val multiModel = "multiModel"
        const val solve_app_background = "solve_app_background"
        const val solve_app_foreground = "solve_app_foreground"
        const val page_answer_stay_time = "page_answer_stay_time"
        const val page_answer_slide_bottom = "page_answer_slide_bottom"


        /* Onboarding */
        const val onboarding_subjes_page_page = "onboarding_subjes_page_page"
        /**
         * The subjes entries repeat page twice in both name and value, as in
         * "onboarding_subjes_page_page_next"; the doubled word is part of the string.
         */
        const val onboarding_subjes_page_page_next = "onboarding_subjes_page_page_next"
        const val onboarding_grade_page = "onboarding_grade_page"
        const val onboarding_grade_page_select = "onboarding_grade_page_select"
        const val onboarding_grade_page_next = "onboarding_grade_page_next"
        const val onboarding_scan_solve_page = "onboarding_scan_solve_page"
        const val onboarding_scan_solve_page_next = "onboarding_scan_solve_page_next"
        const val onboarding_step_solve_page = "onboarding_step_solve_page"
        const val onboarding_step_solve_page_next = "onboarding_step_solve_page_next"

        /**
         * Intmode_Int_Request_Timeout belongs to the Intmode_Int group by prefix, although it is
         * declared here.
         */
        const val Intmode_Int_Request_Timeout = "Intmode_Int_Request_Timeout"
        /**
         * The three Test_Android_HotStart entries differ only in their version and letter
         * suffixes, which are part of each value.
         */
        const val Test_Android_HotStartPaulV2_TestA = "Test_Android_HotStartPaulV2_TestA"
        const val Test_Android_HotStartPaulV2_TestB = "Test_Android_HotStartPaulV2_TestB"
        const val Test_Android_HotStartV3_TestC = "Test_Android_HotStartV3_TestC"

        const val Solve_Reanswer_Click = "Solve_Reanswer_Click"
        const val Solve_Reanswer_Solve_Time = "Solve_Reanswer_Solve_Time"
        const val Solve_Reanswer_Image = "Solve_Reanswer_Image"
        const val Solve_Reanswer_Submit = "Solve_Reanswer_Submit"
        const val VisualAnnotation_Grabber_To_Half = "VisualAnnotation_Grabber_To_Half"
        const val VisualAnnotation_Grabber_To_Full = "VisualAnnotation_Grabber_To_Full"
        const val VisualAnnotation_Grabber_To_Minimized = "VisualAnnotation_Grabber_To_Minimized"
        const val TEST_Android_Gemini_2_5_Flash_Arts_Ctl = "TEST_Android_Gemini_2_5_Flash_Arts_Ctl"
        const val TEST_Android_Gemini_2_5_Flash_Arts_TestA = "TEST_Android_Gemini_2_5_Flash_Arts_TestA"
        /**
         * The four LocalizationV3 entries end in Ctl, TestA, TestB and TestC, and each is its own
         * value.
         */
        const val TEST_Android_LocalizationV3_Ctl = "TEST_Android_LocalizationV3_Ctl"
        const val TEST_Android_LocalizationV3_TestA = "TEST_Android_LocalizationV3_TestA"
        const val TEST_Android_LocalizationV3_TestB = "TEST_Android_LocalizationV3_TestB"
        const val TEST_Android_LocalizationV3_TestC = "TEST_Android_LocalizationV3_TestC"
        /**
         * VisualAnnotation_Grabber_Drag is declared after the test entries but shares the
         * VisualAnnotation_Grabber_ prefix of the three To entries above.
         */
        const val VisualAnnotation_Grabber_Drag = "VisualAnnotation_Grabber_Drag"
        const val Test_OnBoarding_Buy_Interrupt = "Test_OnBoarding_Buy_Interrupt"

        /**
         * These three status entries are plain val, not const val, so callers read them through a
         * companion getter at run time, and they cannot serve where a compile-time constant is
         * required, such as an annotation argument or a Java switch case label.
         */
        val Plus_Status_Unsubscribed: String = "unsubscribed"

        val Plus_Status_Subscribed: String = "subscribed"

        /**
         * Plus_Status_Expired is a third status beside subscribed and unsubscribed; all three
         * values are single lower-case words.
         */
        val Plus_Status_Expired: String = "expired"

        const val Plus_Benefits_Page_Show_Benefits = "Plus_Benefits_Page_Show_Benefits"
        /**
         * ocr_fail_pop and ocr_fail_pop_up_retake_click have lower-case names but values starting
         * with upper-case OCR, as in "OCR_fail_pop".
         */
        const val ocr_fail_pop = "OCR_fail_pop"
        const val Solve_Question_Swipe = "Solve_Question_Swipe"
        const val ocr_fail_pop_up_retake_click = "OCR_fail_pop_up_retake_click"

        // Solve-page Video Card
        const val video_card_expose = "video_card_expose"
        /**
         * The video card block mixes video_ and animation_ prefixes, so a filter on "video_" skips
         * the three animation entries declared here.
         */
        const val video_card_click = "video_card_click"
        const val video_success_banner_expose = "video_success_banner_expose"
        const val video_success_banner_click = "video_success_banner_click"
        const val animation_download_tap = "animation_download_tap"
        const val animation_expand_tap = "animation_expand_tap"
        const val animation_download_failed = "animation_download_failed"
        const val video_feedback_expose = "video_feedback_expose"
        const val video_positive_feedback_click = "video_positive_feedback_click"
        const val video_negative_feedback_click = "video_negative_feedback_click"

        // Solve-page Video HTML Page
        const val video_start = "video_start"
        /**
         * solve_time and its three token variants are declared among the video page entries but do
         * not start with video_, so a prefix filter on "video_" leaves them out.
         */
        const val video_end = "video_end"
        const val video_pause_and_play = "video_pause_and_play"
        const val video_replay = "video_replay"
        const val video_negative_feedback_tag_submit = "video_negative_feedback_tag_submit"
        const val video_negative_feedback_tag_cancel = "video_negative_feedback_tag_cancel"
        const val solve_time = "solve_time"
        const val solve_time_net_first_token = "solve_time_net_first_token"
        const val solve_time_first_token = "solve_time_first_token"
        const val solve_time_last_token = "solve_time_last_token"
        const val video_view = "video_view"
        const val video_seek_backward = "video_seek_backward"
        const val video_seek_forward = "video_seek_forward"
        const val video_html_page_view_duration = "video_html_page_view_duration"
        const val video_html_page_exit = "video_html_page_exit"



        /**
         * solve_page_enter and solve_page_leave are lower case and distinct from
         * Solve_Solving_PageEnter, which holds "Solve_Solving_PageEnter".
         */
        const val solve_page_enter = "solve_page_enter"
        const val solve_page_leave = "solve_page_leave"

        // Annotation Entry
        const val annotation_entry_expose = "annotation_entry_expose"
        const val annotation_click = "annotation_click"
        const val annotation_generate_result = "annotation_generate_result"
        const val annotation_notSupported_hidden = "annotation_notSupported_hidden"
        const val annotation_success_banner_expose = "annotation_success_banner_expose"
        const val annotation_success_banner_click = "annotation_success_banner_click"
        /**
         * visual_annotation_retry ends the annotation block but starts with visual_ rather than
         * annotation_.
         */
        const val visual_annotation_retry = "visual_annotation_retry"

        /**
         * incomplete_popup_show and incomplete_skip_click share the incomplete_ prefix with
         * incomplete_solve_click, which is declared earlier.
         */
        const val incomplete_popup_show = "incomplete_popup_show"
        const val incomplete_skip_click = "incomplete_skip_click"
        const val device_language = "device_language"

        const val home_scan_help_click = "home_scan_help_click"

        // Visuals
        const val visuals_feedback_expose = "visuals_feedback_expose"
        /**
         * Each entry in the Visuals block starts with the plural visuals_, unlike the singular
         * visual_ in visual_annotation_retry.
         */
        const val visuals_positive_feedback_click = "visuals_positive_feedback_click"
        const val visuals_negative_feedback_click = "visuals_negative_feedback_click"
        const val visuals_source_link_returned = "visuals_source_link_returned"
        const val visuals_source_link_click = "visuals_source_link_click"
        const val visuals_section_expose = "visuals_section_expose"
        const val visuals_thumbnail_click = "visuals_thumbnail_click"
        const val visuals_big_img_load_fail = "visuals_big_img_load_fail"



        /**
         * The viewer entries continue the visuals_ prefix, while the three chem_structure entries
         * that end the object share none of it.
         */
        const val visuals_viewer_open = "visuals_viewer_open"
        const val visuals_viewer_swipe = "visuals_viewer_swipe"
        const val visuals_viewer_close = "visuals_viewer_close"
        const val chem_structure_copy_tap = "chem_structure_copy_tap"
        const val chem_structure_expand_tap = "chem_structure_expand_tap"
        const val chem_structure_banner_tap = "chem_structure_banner_tap"
    }
}
