/*
 * Maps each named ad slot to an ad unit ID string, choosing a production ID for release and online
 * builds and a test ID for every other build type. Each slot has three parts that work together: a
 * private function that makes the build-type choice, a private lazy holder that runs that function
 * once, and a public getter that reads the holder. Because the choice happens on the first read
 * rather than when the object loads, AppConstantInfo.buildType must already hold its final value
 * by the time any getter is first called. After that, each slot keeps the same ID for the life of
 * the process.
 */
package com.jalvofen.panda.app.ad.manager

import com.jalvofen.panda.app.util.AppConstantInfo
import com.jalvofen.panda.app.util.BuildType

/**
 * As a Kotlin object this is a single per-process instance. Loading it creates all the lazy
 * holders in declaration order but evaluates none of them, so no build-type check runs until a
 * specific getter is read.
 */
object AdUnitIds {

    // --- Google-provided sample Ad Unit IDs for debug builds ---
    const val INTERSTITIAL_DEBUG = "ca-app-pub-3940256099942544/1033173712" // Test Interstitial
    /**
     * Only NATIVE_HISTORY_AD_ID falls back to this value; every other non-rewarded, non-app-open
     * slot falls back to the interstitial test ID.
     */
    const val NATIVE_DEBUG = "ca-app-pub-3940256099942544/2247696110" // Test Native Advanced
    /**
     * Both APP_OPEN_ID and COLD_START_OPEN_ID fall back to this value, so in a debug build those
     * two getters return identical strings even though their production IDs differ.
     */
    const val APP_OPEN_DEBUG = "ca-app-pub-3940256099942544/9257395921" // Test App Open
    /**
     * Only REWARDED_AD_ID falls back to this value.
     */
    const val REWARDED_DEBUG = "ca-app-pub-3940256099942544/5224354917" // Test Rewarded

    // Release and online builds use the production unit IDs; every other build type uses the test IDs above.
    private fun appOpenUnitId(): String {
        // The match is exact against two enum values, so any other BuildType constant gets the
        // test ID, including one added later. This same two-value check is repeated in every
        // selector below, so a change to which builds count as production must be made in each of
        // them.
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000001"
        } else {
            APP_OPEN_DEBUG
        }
    }

    /**
     * Kotlin's lazy defaults to synchronized mode. If several threads read APP_OPEN_ID at the same
     * moment, appOpenUnitId runs once and all of them see the same result.
     */
    private val appOpenIdLazy = lazy { appOpenUnitId() }


    /**
     * This property has a getter only and no backing field. Each read goes through
     * appOpenIdLazy.value, so only the first read pays for the build-type check.
     */
    val APP_OPEN_ID: String
        get() = appOpenIdLazy.value


    /**
     * For a debug build this returns INTERSTITIAL_DEBUG unchanged, so it matches
     * INTERSTITIALS_AD_ID and the other plain interstitial slots character for character.
     */
    private fun coldStartInterstitialUnitId(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000002"
        } else {
            INTERSTITIAL_DEBUG
        }
    }
    /**
     * Kept separate from interstitialsAdIdLazy even though the debug values are equal, because the
     * production branch returns a different ID.
     */
    private val coldStartInterstitialIdLazy = lazy { coldStartInterstitialUnitId() }

    val COLD_START_INTERSTITIAL_ID: String
        get() = coldStartInterstitialIdLazy.value


    /**
     * This selector mirrors appOpenUnitId; only the production branch differs. Telling the two
     * slots apart in testing therefore needs a release or online build.
     */
    private fun coldStartOpenUnitId(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000003"
        } else {
            APP_OPEN_DEBUG
        }
    }
    /**
     * This holder is evaluated independently of appOpenIdLazy. Reading one getter does not compute
     * the other.
     */
    private val coldStartOpenIdLazy = lazy { coldStartOpenUnitId() }

    val COLD_START_OPEN_ID: String
        get() = coldStartOpenIdLazy.value

    /**
     * In a non-production build this returns the interstitial test ID unchanged. Seven other slots
     * return the same string: the cold-start interstitial, both app-open interstitials, follow-up,
     * history, SA_Int_Answer and SA_Int_Answer2. Code that compares IDs to identify a slot cannot
     * tell these apart in a debug build.
     */
    private fun interstitialsAdUnitId(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000004"
        } else {
            INTERSTITIAL_DEBUG
        }
    }
    private val interstitialsAdIdLazy = lazy { interstitialsAdUnitId() }

    val INTERSTITIALS_AD_ID: String
        get() = interstitialsAdIdLazy.value

    /**
     * The fallback here is the interstitial test ID, not APP_OPEN_DEBUG, so in a debug build this
     * slot is served from the interstitial test unit.
     */
    private fun interstitialsAppOpenUnitId(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000005"
        } else {
            INTERSTITIAL_DEBUG
        }
    }




    private val interstitialsAppOpenAdIdLazy = lazy { interstitialsAppOpenUnitId() }

    val INTERSTITIALS_APP_OPEN_AD_ID: String
        get() = interstitialsAppOpenAdIdLazy.value

    /**
     * This has its own production ID, separate from INTERSTITIALS_APP_OPEN_AD_ID, but shares that
     * slot's debug fallback.
     */
    private fun interstitialsAppOpenV2UnitId(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000006"
        } else {
            INTERSTITIAL_DEBUG
        }
    }

    private val interstitialsAppOpenAdIdV2Lazy = lazy { interstitialsAppOpenV2UnitId() }

    val INTERSTITIALS_APP_OPEN_AD_ID_V2: String
        get() = interstitialsAppOpenAdIdV2Lazy.value

    /**
     * The follow-up slot follows the same pattern: a distinct production ID and the shared
     * interstitial test ID elsewhere.
     */
    private fun interstitialsFollowupUnitId(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000007"
        } else {
            INTERSTITIAL_DEBUG
        }
    }

    private val interstitialsFollowupAdIdLazy = lazy { interstitialsFollowupUnitId() }

    val INTERSTITIALS_FOLLOWUP_AD_ID: String
        get() = interstitialsFollowupAdIdLazy.value

    /**
     * The history interstitial pairs with NATIVE_HISTORY_AD_ID below; the two fall back to
     * different test IDs because they are different ad formats.
     */
    private fun interstitialsHistoryUnitId(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000008"
        } else {
            INTERSTITIAL_DEBUG
        }
    }

    private val interstitialsHistoryAdIdLazy = lazy { interstitialsHistoryUnitId() }

    val INTERSTITIALS_HISTORY_AD_ID: String
        get() = interstitialsHistoryAdIdLazy.value

    /**
     * This is the only selector that falls back to NATIVE_DEBUG.
     */
    private fun nativeHistoryUnitId(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000009"
        } else {
            NATIVE_DEBUG
        }
    }

    private val nativeHistoryAdIdLazy = lazy { nativeHistoryUnitId() }

    val NATIVE_HISTORY_AD_ID: String
        get() = nativeHistoryAdIdLazy.value

    /**
     * The debug value is built by appending a suffix. For example, in a debug build OCR_A1 reads
     * "ca-app-pub-3940256099942544/1033173712_A1". Each OCR slot uses a different suffix, so its
     * debug string differs from the plain interstitial test ID and from every other OCR slot.
     */
    private fun ocrA1Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000010"
        } else {
            INTERSTITIAL_DEBUG + "_A1"
        }
    }

    /**
     * The string concatenation in ocrA1Id runs only once, on the first read of OCR_A1.
     */
    private val ocrA1IdLazy = lazy { ocrA1Id() }

    val OCR_A1: String
        get() = ocrA1IdLazy.value

    /**
     * Same as ocrA1Id, with the suffix "_A2".
     */
    private fun ocrA2Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000011"
        } else {
            INTERSTITIAL_DEBUG + "_A2"
        }
    }

    private val ocrA2IdLazy = lazy { ocrA2Id() }

    val OCR_A2: String
        get() = ocrA2IdLazy.value

    private fun ocrA3Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000012"
        } else {
            INTERSTITIAL_DEBUG + "_A3"
        }
    }

    private val ocrA3IdLazy = lazy { ocrA3Id() }

    val OCR_A3: String
        get() = ocrA3IdLazy.value

    /**
     * The OCR A group covers A1 to A5 with no gaps; later groups are shorter.
     */
    private fun ocrA4Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000013"
        } else {
            INTERSTITIAL_DEBUG + "_A4"
        }
    }

    private val ocrA4IdLazy = lazy { ocrA4Id() }

    val OCR_A4: String
        get() = ocrA4IdLazy.value

    private fun ocrA5Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000014"
        } else {
            INTERSTITIAL_DEBUG + "_A5"
        }
    }

    private val ocrA5IdLazy = lazy { ocrA5Id() }

    val OCR_A5: String
        get() = ocrA5IdLazy.value

    /**
     * The B group has only B1 and B2. A debug build appends "_B1" or "_B2".
     */
    private fun ocrB1Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000015"
        } else {
            INTERSTITIAL_DEBUG + "_B1"
        }
    }

    private val ocrB1IdLazy = lazy { ocrB1Id() }

    val OCR_B1: String
        get() = ocrB1IdLazy.value

    private fun ocrB2Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000016"
        } else {
            INTERSTITIAL_DEBUG + "_B2"
        }
    }

    private val ocrB2IdLazy = lazy { ocrB2Id() }

    val OCR_B2: String
        get() = ocrB2IdLazy.value

    /**
     * The C group runs C1 to C3.
     */
    private fun ocrC1Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000017"
        } else {
            INTERSTITIAL_DEBUG + "_C1"
        }
    }

    private val ocrC1IdLazy = lazy { ocrC1Id() }

    val OCR_C1: String
        get() = ocrC1IdLazy.value

    private fun ocrC2Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000018"
        } else {
            INTERSTITIAL_DEBUG + "_C2"
        }
    }

    private val ocrC2IdLazy = lazy { ocrC2Id() }

    val OCR_C2: String
        get() = ocrC2IdLazy.value

    private fun ocrC3Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000019"
        } else {
            INTERSTITIAL_DEBUG + "_C3"
        }
    }

    private val ocrC3IdLazy = lazy { ocrC3Id() }

    val OCR_C3: String
        get() = ocrC3IdLazy.value

    /**
     * The D group has D1 and D2.
     */
    private fun ocrD1Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000020"
        } else {
            INTERSTITIAL_DEBUG + "_D1"
        }
    }

    private val ocrD1IdLazy = lazy { ocrD1Id() }

    val OCR_D1: String
        get() = ocrD1IdLazy.value

    private fun ocrD2Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000021"
        } else {
            INTERSTITIAL_DEBUG + "_D2"
        }
    }

    private val ocrD2IdLazy = lazy { ocrD2Id() }

    val OCR_D2: String
        get() = ocrD2IdLazy.value

    /**
     * The E group runs E1 to E3.
     */
    private fun ocrE1Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000022"
        } else {
            INTERSTITIAL_DEBUG + "_E1"
        }
    }

    private val ocrE1IdLazy = lazy { ocrE1Id() }

    val OCR_E1: String
        get() = ocrE1IdLazy.value

    private fun ocrE2Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000023"
        } else {
            INTERSTITIAL_DEBUG + "_E2"
        }
    }

    private val ocrE2IdLazy = lazy { ocrE2Id() }

    val OCR_E2: String
        get() = ocrE2IdLazy.value

    private fun ocrE3Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000024"
        } else {
            INTERSTITIAL_DEBUG + "_E3"
        }
    }

    private val ocrE3IdLazy = lazy { ocrE3Id() }

    val OCR_E3: String
        get() = ocrE3IdLazy.value

    /**
     * The F group has F1 and F2. OCR_F2 is the last OCR slot.
     */
    private fun ocrF1Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000025"
        } else {
            INTERSTITIAL_DEBUG + "_F1"
        }
    }

    private val ocrF1IdLazy = lazy { ocrF1Id() }

    val OCR_F1: String
        get() = ocrF1IdLazy.value

    private fun ocrF2Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000026"
        } else {
            INTERSTITIAL_DEBUG + "_F2"
        }
    }

    private val ocrF2IdLazy = lazy { ocrF2Id() }

    val OCR_F2: String
        get() = ocrF2IdLazy.value

    /**
     * This is the only selector that falls back to REWARDED_DEBUG.
     */
    private fun rewardedAdUnitId(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000027"
        } else {
            REWARDED_DEBUG
        }
    }

    private val rewardedAdIdLazy = lazy { rewardedAdUnitId() }

    val REWARDED_AD_ID: String
        get() = rewardedAdIdLazy.value

    /**
     * In a debug build this appends "_SA_AnswerInt_A1" to the interstitial test ID. The whole
     * SA_AnswerInt and SA_HSInt families use the public property name as the suffix, unlike the
     * OCR slots, which use only the letter-number code.
     */
    private fun saAnswerIntA1Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000028"
        } else {
            INTERSTITIAL_DEBUG + "_SA_AnswerInt_A1"
        }
    }

    /**
     * The getter is declared above the lazy field it reads, which compiles and works because the
     * getter reads saAnswerIntA1IdLazy only when called. If an initializer placed above that field
     * in this object read SA_AnswerInt_A1 while the object was still initializing, the field would
     * still be null.
     */
    val SA_AnswerInt_A1: String
        get() = saAnswerIntA1IdLazy.value

    /**
     * This field must be initialized before the first call to SA_AnswerInt_A1 for the getter above
     * to work.
     */
    private val saAnswerIntA1IdLazy = lazy { saAnswerIntA1Id() }

    /**
     * The A entries here are A1, A3 and A5; no selector exists for A2 or A4.
     */
    private fun saAnswerIntA3Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000029"
        } else {
            INTERSTITIAL_DEBUG + "_SA_AnswerInt_A3"
        }
    }

    /**
     * Like SA_AnswerInt_A1, this getter sits above its lazy field. The same initialization-order
     * caution applies to every SA_ getter from here to the end of the object.
     */
    val SA_AnswerInt_A3: String
        get() = saAnswerIntA3IdLazy.value


    private val saAnswerIntA3IdLazy = lazy { saAnswerIntA3Id() }


    private fun saAnswerIntA5Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000030"
        } else {
            INTERSTITIAL_DEBUG + "_SA_AnswerInt_A5"
        }
    }

    val SA_AnswerInt_A5: String
        get() = saAnswerIntA5IdLazy.value


    private val saAnswerIntA5IdLazy = lazy { saAnswerIntA5Id() }

    /**
     * The B pair is B1 and B2, with suffixes "_SA_AnswerInt_B1" and "_SA_AnswerInt_B2".
     */
    private fun saAnswerIntB1Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000031"
        } else {
            INTERSTITIAL_DEBUG + "_SA_AnswerInt_B1"
        }
    }

    val SA_AnswerInt_B1: String
        get() = saAnswerIntB1IdLazy.value


    private val saAnswerIntB1IdLazy = lazy { saAnswerIntB1Id() }

    private fun saAnswerIntB2Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000032"
        } else {
            INTERSTITIAL_DEBUG + "_SA_AnswerInt_B2"
        }
    }

    val SA_AnswerInt_B2: String
        get() = saAnswerIntB2IdLazy.value


    private val saAnswerIntB2IdLazy = lazy { saAnswerIntB2Id() }

    /**
     * The C entries are C1, C3 and C5, which match the spacing of the A entries.
     */
    private fun saAnswerIntC1Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000033"
        } else {
            INTERSTITIAL_DEBUG + "_SA_AnswerInt_C1"
        }
    }

    val SA_AnswerInt_C1: String
        get() = saAnswerIntC1IdLazy.value


    private val saAnswerIntC1IdLazy = lazy { saAnswerIntC1Id() }

    private fun saAnswerIntC3Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000034"
        } else {
            INTERSTITIAL_DEBUG + "_SA_AnswerInt_C3"
        }
    }

    val SA_AnswerInt_C3: String
        get() = saAnswerIntC3IdLazy.value


    private val saAnswerIntC3IdLazy = lazy { saAnswerIntC3Id() }

    /**
     * SA_AnswerInt_C5 is the last SA_AnswerInt slot; its debug suffix is "_SA_AnswerInt_C5".
     */
    private fun saAnswerIntC5Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000035"
        } else {
            INTERSTITIAL_DEBUG + "_SA_AnswerInt_C5"
        }
    }

    val SA_AnswerInt_C5: String
        get() = saAnswerIntC5IdLazy.value


    private val saAnswerIntC5IdLazy = lazy { saAnswerIntC5Id() }

    /**
     * This is the first of the SA_HSInt slots. In a debug build it returns the interstitial test
     * ID followed by "_SA_HSInt_G1".
     */
    private fun saHsIntG1Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000036"
        } else {
            INTERSTITIAL_DEBUG + "_SA_HSInt_G1"
        }
    }

    val SA_HSInt_G1: String
        get() = saHsIntG1IdLazy.value


    private val saHsIntG1IdLazy = lazy { saHsIntG1Id() }

    /**
     * The G group has G1 and G2.
     */
    private fun saHsIntG2Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000037"
        } else {
            INTERSTITIAL_DEBUG + "_SA_HSInt_G2"
        }
    }

    val SA_HSInt_G2: String
        get() = saHsIntG2IdLazy.value


    private val saHsIntG2IdLazy = lazy { saHsIntG2Id() }

    /**
     * The J entries are J1, J3 and J5.
     */
    private fun saHsIntJ1Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000038"
        } else {
            INTERSTITIAL_DEBUG + "_SA_HSInt_J1"
        }
    }

    val SA_HSInt_J1: String
        get() = saHsIntJ1IdLazy.value


    private val saHsIntJ1IdLazy = lazy { saHsIntJ1Id() }

    private fun saHsIntJ3Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000039"
        } else {
            INTERSTITIAL_DEBUG + "_SA_HSInt_J3"
        }
    }

    val SA_HSInt_J3: String
        get() = saHsIntJ3IdLazy.value


    private val saHsIntJ3IdLazy = lazy { saHsIntJ3Id() }

    private fun saHsIntJ5Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000040"
        } else {
            INTERSTITIAL_DEBUG + "_SA_HSInt_J5"
        }
    }

    val SA_HSInt_J5: String
        get() = saHsIntJ5IdLazy.value


    private val saHsIntJ5IdLazy = lazy { saHsIntJ5Id() }

    /**
     * The K group has K1 and K2.
     */
    private fun saHsIntK1Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000041"
        } else {
            INTERSTITIAL_DEBUG + "_SA_HSInt_K1"
        }
    }

    val SA_HSInt_K1: String
        get() = saHsIntK1IdLazy.value


    private val saHsIntK1IdLazy = lazy { saHsIntK1Id() }

    private fun saHsIntK2Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000042"
        } else {
            INTERSTITIAL_DEBUG + "_SA_HSInt_K2"
        }
    }

    val SA_HSInt_K2: String
        get() = saHsIntK2IdLazy.value


    private val saHsIntK2IdLazy = lazy { saHsIntK2Id() }

    /**
     * The L entries are L1, L3 and L5.
     */
    private fun saHsIntL1Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000043"
        } else {
            INTERSTITIAL_DEBUG + "_SA_HSInt_L1"
        }
    }

    val SA_HSInt_L1: String
        get() = saHsIntL1IdLazy.value


    private val saHsIntL1IdLazy = lazy { saHsIntL1Id() }

    private fun saHsIntL3Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000044"
        } else {
            INTERSTITIAL_DEBUG + "_SA_HSInt_L3"
        }
    }

    val SA_HSInt_L3: String
        get() = saHsIntL3IdLazy.value


    private val saHsIntL3IdLazy = lazy { saHsIntL3Id() }

    /**
     * SA_HSInt_L5 is the last suffixed slot. Its debug value ends in "_SA_HSInt_L5".
     */
    private fun saHsIntL5Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000045"
        } else {
            INTERSTITIAL_DEBUG + "_SA_HSInt_L5"
        }
    }

    val SA_HSInt_L5: String
        get() = saHsIntL5IdLazy.value


    private val saHsIntL5IdLazy = lazy { saHsIntL5Id() }

    /**
     * Unlike the SA_AnswerInt slots, this one appends no suffix. In a debug build SA_Int_Answer2
     * therefore equals INTERSTITIAL_DEBUG exactly, and so equals SA_Int_Answer.
     */
    private fun saIntAnswer2Id(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE || AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000046"
        } else {
            INTERSTITIAL_DEBUG
        }
    }

    /**
     * The public name uses the same mixed-case style as the other SA_ getters.
     */
    val SA_Int_Answer2: String
        get() = saIntAnswer2IdLazy.value

    /**
     * This holder is declared after its getter, as with the other SA_ slots. The getter reads it
     * only when called, so it must not be read during object initialization before this line runs.
     */
    private val saIntAnswer2IdLazy = lazy { saIntAnswer2Id() }

    /**
     * This has its own production ID but the plain interstitial test ID in other builds, so it is
     * indistinguishable from SA_Int_Answer2 outside production.
     */
    private fun saIntAnswerId(): String {
        return if (AppConstantInfo.buildType == BuildType.RELEASE|| AppConstantInfo.buildType == BuildType.ONLINE) {
            "ca-app-pub-0000000000000000/0000000047"
        } else {
            INTERSTITIAL_DEBUG
        }
    }

    /**
     * This is the last slot. It behaves like SA_Int_Answer2: it is computed once on the first read
     * and cached for the rest of the process.
     */
    val SA_Int_Answer: String
        get() = saIntAnswerIdLazy.value

    /**
     * This is the final lazy holder, created last when the object initializes and evaluated only
     * on the first read of SA_Int_Answer.
     */
    private val saIntAnswerIdLazy = lazy { saIntAnswerId() }

}
