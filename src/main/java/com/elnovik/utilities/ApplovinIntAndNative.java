/*
 * Chooses per-app ad settings and feature switches from the running app's own package name. Each
 * query method asks the Context's PackageManager for this package's PackageInfo and stores it in
 * the shared pInfo field. It then runs an if/else chain of exact String.equals tests, where the
 * first test that matches decides the result and a final else or false supplies the default.
 * Callers normally share one object through getInstance, which keeps whichever Context reached it
 * first. Two boolean flags are written by setters and by isApplovinIntAdsEnabled, and the lookups
 * need no particular call order.
 */
package com.elnovik.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Every lookup below depends only on the package name of the Context passed in, so two instances
 * built with Contexts from the same app answer every lookup identically; only the two flags can
 * differ between them. A failed package lookup surfaces as an unchecked RuntimeException rather
 * than a default value, so each lookup either returns a result from its table or throws.
 */
public class ApplovinIntAndNative {
    /**
     * Set once in the constructor and never replaced. Each lookup calls getPackageManager and
     * getPackageName on it, so constructing with a null Context succeeds, but the first lookup
     * then throws NullPointerException before any name is compared.
     */
    private final Context context;
    /**
     * Starts null and is filled by the first getInstance call; nothing in this class clears it, so
     * that first object and its Context are returned for the rest of the process.
     */
    private static ApplovinIntAndNative instance = null;
    /**
     * Shared holder for the last PackageInfo fetched. Each query method reassigns it before
     * reading packageName, so none of them depends on a value left by an earlier call; after a
     * call returns it still holds that call's lookup result.
     */
    PackageInfo pInfo;
    /**
     * Defaults to false. Written both by isApplovinIntAdsEnabled, which sets it to match its
     * return value, and by setIsApplovinInt; whichever of the two runs last decides the stored
     * value.
     */
    private boolean isApplovinInt;
    /**
     * Defaults to false and changes only through setIsApplovinMREC; no lookup method in this class
     * writes it.
     */
    private boolean isApplovinMREC;

    /**
     * Public, so code may build instances directly. Such an instance is separate from the one
     * getInstance hands out and has its own two flags, though its lookups give the same answers
     * for the same app.
     */
    public ApplovinIntAndNative(Context context) {
        this.context = context;
    }

    /**
     * Lazy accessor: the context argument matters only on the call that finds instance null. If a
     * caller passes Context A first and Context B later, both calls return the object built with
     * A, and B is ignored.
     */
    public static ApplovinIntAndNative getInstance(Context context) {
        if (instance == null) {
            instance = new ApplovinIntAndNative(context);
        }
        // After the first call this is always the same object, so flags set through one caller are
        // visible to every other caller of getInstance.
        return instance;
    }

    /**
     * Returns true for exactly three package names and false for every other name. Nothing is
     * cached, so each call repeats the package lookup before comparing.
     */
    public boolean getTabHeaderChangeApps() {
        try {
            // Flag 0 requests no optional PackageInfo sections, and only packageName is read
            // afterwards. Passing getPackageName makes the lookup target the installed package
            // that is running this code.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            // Converts the checked exception into an unchecked one so the method signature
            // declares nothing. Callers get a RuntimeException whose message ends with the
            // original exception's toString text, never a false result.
            throw new RuntimeException("Could not get package name: " + e);
        }
        // Exact, case-sensitive comparisons: a name that differs only in letter case or carries an
        // extra suffix fails all three tests, and the method returns false. The || chain stops at
        // the first true test, so the order of these three names does not change the result.
        if (pInfo.packageName.equals("com.sportfusion.loyal.usrugby")
                || pInfo.packageName.equals("com.sportfusion.asports.redsox")
                || pInfo.packageName.equals("com.sportfusion.asports.mlbtrades")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true for exactly five package names and false otherwise, re-fetching PackageInfo on
     * every call the same way as getTabHeaderChangeApps. A lookup failure throws instead of
     * returning false.
     */
    public boolean hideCommunityTab() {
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }

        // Membership test over a fixed set of five names joined by ||; adding a name means adding
        // one more equals test here. None of these five names appears among the three checked by
        // getTabHeaderChangeApps, and the two sets are evaluated independently.
        if (pInfo.packageName.equals("com.sportstream.premier.chelsea")
                || pInfo.packageName.equals("com.sportstream.premier.manchester")
                || pInfo.packageName.equals("com.sportstream.premier.barca")
                || pInfo.packageName.equals("com.briox.riversip.android.entertainment.celebs")
                || pInfo.packageName.equals("com.briox.riversip.android.usnews.world")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Two-way choice of the Int ad unit ID string: one exact package name selects ID_01, and every
     * other name, including names that merely start the same way, selects ID_02.
     */
    public String appsApplovinIntAdUnitId() {

        try {
            // Each call repeats this system query. Results are not cached across the ID methods,
            // so calling several of them in a row performs one lookup per call.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }

        // Declared without a value. Java's definite-assignment rule accepts the return below only
        // because both branches assign it, so a new branch must assign it too or compilation
        // fails.
        String appsApplovinIntAdUnitId;

        // Example: for the exact name tested here the result is APPLOVIN_INT_AD_UNIT_ID_01. For
        // that name with any extra characters appended, equals is false and the else branch gives
        // APPLOVIN_INT_AD_UNIT_ID_02.
        if (pInfo.packageName.equals("com.briox.riversip.android.russia.russia11111333")) {
            appsApplovinIntAdUnitId = "APPLOVIN_INT_AD_UNIT_ID_01";
        } else {
            appsApplovinIntAdUnitId = "APPLOVIN_INT_AD_UNIT_ID_02";
        }
        // Never null, since each branch assigns a literal.
        return appsApplovinIntAdUnitId;
    }

    /**
     * Maps the package name to one of 89 native ad unit ID strings, numbered 01 to 89 in branch
     * order, with a default for names not listed. The mapping lives only in this chain. Its order
     * differs from the chains in applovinAppOpenAdUnitId and applovinMRECAdUnitID, so an app's
     * number here says nothing about its number there.
     */
    public String appsApplovinNativeAdUnitId() {
        String appsApplovinNativeAdUnitId;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            // A missing package ends here in a RuntimeException before any comparison. The default
            // branch below therefore only covers names that were found but not listed, and the
            // unassigned local is never returned on the failure path.
            throw new RuntimeException("Could not get package name: " + e);
        }

        // Tests run top to bottom, and the first equal name wins. An unlisted name is compared
        // against all 89 entries before it reaches the default, so the cost of a lookup grows with
        // the length of the chain.
        if (pInfo.packageName.equals("com.sportfusion.sports.ufc")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_01";
        } else if (pInfo.packageName.equals("com.sportstream.premier.liverpool")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_02";
        } else if (pInfo.packageName.equals("com.briox.riversip.australia")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_03";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.entertainment.celebs")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_04";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.nfl")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_05";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.general.israel")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_06";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.premier.transfers")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_07";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.gaming.root")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_08";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.news5257101114115")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_09";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.tech.science")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_10";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.russia.israel")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_11";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.tech.defense")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_12";
        } else if (pInfo.packageName.equals("com.sportstream.premier.arsenal")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_13";
        } else if (pInfo.packageName.equals("com.briox.riversip.tech.space")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_14";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.general.sports")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_15";
        } else if (pInfo.packageName.equals("com.briox.riversip.rnd.cybersecurity")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_16";
        } else if (pInfo.packageName.equals("com.sportfusion.sports.boxing")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_17";
        } else if (pInfo.packageName.equals("com.briox.riversip")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_18";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.usnews.world")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_19";
        } else if (pInfo.packageName.equals("com.briox.riversip.uk.uk")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_20";
        } else if (pInfo.packageName.equals("com.sportfusion.frenchsport.psg")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_21";
        } else if (pInfo.packageName.equals("com.sportstream.premier.chelsea")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_22";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.asports.basketball")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_23";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.women.beauty")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_24";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.india.bollywood")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_25";
        } else if (pInfo.packageName.equals("com.briox.riversip.finance.vc")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_26";
        } else if (pInfo.packageName.equals("com.sportstream.general.real")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_27";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.entertainment.movies")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_28";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.general.tech")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_29";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.tennis")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_30";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.asports.hockey")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_31";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.news")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_32";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.nz.root")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_33";
        } else if (pInfo.packageName.equals("com.briox.riversip.football")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_34";
        } else if (pInfo.packageName.equals("com.sportstream.premier.barca")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_35";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.brazil.root")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_36";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.rnd.opensource")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_37";
        } else if (pInfo.packageName.equals("com.sportfusion.sports.tdf")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_38";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.russia.russia")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_39";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.tech.gadgets")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_40";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.packers")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_41";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.cities.nyc")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_42";
        } else if (pInfo.packageName.equals("com.sportfusion.sports.F1")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_43";
        } else if (pInfo.packageName.equals("com.sportfusion.loyal.usrugby")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_44";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.tech.startups")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_45";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.women.travel")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_46";
        } else if (pInfo.packageName.equals("com.sportstream.premier.tottenham")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_47";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.usnews.uspolitics")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_48";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.general.sport")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_49";
        } else if (pInfo.packageName.equals("com.sportstream.premier.mancity")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_50";
        } else if (pInfo.packageName.equals("com.sportstream.premier.manchester")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_51";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.redsox")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_52";
        } else if (pInfo.packageName.equals("com.sportstream.premier.everton")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_53";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.usnews.syria")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_54";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.women.sneakers")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_55";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.broncos")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_56";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.tech.photography")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_57";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.seahawks")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_58";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.gaming.xbox")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_59";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.nhltrades")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_60";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.collegefootball")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_61";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.blackhawks")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_62";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.bruins")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_63";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.asports.baseball")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_64";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.usnews.isis")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_65";
        } else if (pInfo.packageName.equals("com.sportstream.asports.madness")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_66";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.entertainment.music")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_67";
        } else if (pInfo.packageName.equals("com.briox.riversip.entertainment.tv")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_68";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.usnews.law")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_69";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.gaming.playstation")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_70";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.entertainment.comics")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_71";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.tech.energy")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_72";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.india.root")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_73";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.mlbtrades")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_74";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.rnd.cloud")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_75";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.mlbdraft")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_76";
        } else if (pInfo.packageName.equals("com.briox.riversip.allthingsmobile")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_77";
        } else if (pInfo.packageName.equals("com.sportstream.general.milan")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_78";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.horses")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_79";
        } else if (pInfo.packageName.equals("com.sportfusion.sports.rugby")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_80";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.cricket")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_81";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.sports.cycling")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_82";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.canada.canada")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_83";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.uk.irish")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_84";
        } else if (pInfo.packageName.equals("com.sportfusion.general.juventus")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_85";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.rnd.design")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_86";
        } else if (pInfo.packageName.equals("com.briox.riversip.german.news")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_87";
        } else if (pInfo.packageName.equals("com.sportfusion.sports.wwe")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_88";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.general.health")) {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_89";
        } else {
            appsApplovinNativeAdUnitId = "APPLOVIN_NATIVE_AD_UNIT_ID_11";
        }
        // Always a non-null literal, because every path through the chain assigns the local.
        return appsApplovinNativeAdUnitId;
    }

    /**
     * Returns true for one exact package name and false otherwise, and as a side effect stores the
     * same answer in isApplovinInt. Calling it therefore overwrites any value an earlier
     * setIsApplovinInt call left.
     */
    public boolean isApplovinIntAdsEnabled() {
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            // Throwing here leaves isApplovinInt untouched, since the field is written only after
            // the comparison succeeds or fails.
            throw new RuntimeException("Could not get package name: " + e);
        }
        // Example: on the one matching package the field becomes true and true is returned. On any
        // other package, including one whose name only adds or drops characters, the field becomes
        // false and the method falls through to return false.
        if (pInfo.packageName.equals("com.briox.riversip.android.russia.russia1111")) {
            isApplovinInt = true;
            return true;
        } else {
            // Resetting here keeps the field equal to the return value even if
            // setIsApplovinInt(true) ran earlier.
            isApplovinInt = false;
        }
        return false;
    }

    /**
     * Maps the package name to one of 89 app-open ad unit ID strings, numbered 01 to 89 in this
     * chain's own order. Names absent from the chain receive APPLOVIN_APP_OPEN_AD_UNIT_ID_01, the
     * string the first named branch also assigns.
     */
    public String applovinAppOpenAdUnitId() {
        String applovinAppOpenAdUnitId;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }

        // This chain lists names in a different order from appsApplovinNativeAdUnitId, so the
        // numbers do not line up across methods. For example, the name tested first in the native
        // chain is the 54th test here and gets APPLOVIN_APP_OPEN_AD_UNIT_ID_54.
        if (pInfo.packageName.equals("com.sportfusion.sports.boxing")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_01";
        } else if (pInfo.packageName.equals("com.sportstream.premier.liverpool")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_02";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.entertainment.celebs")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_03";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.general.israel")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_04";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.women.beauty")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_05";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.premier.transfers")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_06";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.gaming.root")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_07";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.tech.science")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_08";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.russia.israel")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_09";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.tech.defense")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_10";
        } else if (pInfo.packageName.equals("com.sportstream.premier.arsenal")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_11";
        } else if (pInfo.packageName.equals("com.briox.riversip.tech.space")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_12";
        } else if (pInfo.packageName.equals("com.briox.riversip.rnd.cybersecurity")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_13";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.broncos")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_14";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.uk.irish")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_15";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.usnews.world")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_16";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.india.bollywood")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_17";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.canada.canada")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_18";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.general.sports")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_19";
        } else if (pInfo.packageName.equals("com.briox.riversip.australia")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_20";
        } else if (pInfo.packageName.equals("com.briox.riversip.allthingsmobile")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_21";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.nfl")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_22";
        } else if (pInfo.packageName.equals("com.sportstream.premier.barca")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_23";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.asports.baseball")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_24";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.mlbtrades")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_25";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.mlbdraft")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_26";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.asports.basketball")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_27";
        } else if (pInfo.packageName.equals("com.briox.riversip.finance.vc")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_28";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.bruins")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_29";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.brazil.root")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_30";
        } else if (pInfo.packageName.equals("com.sportstream.premier.chelsea")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_31";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.blackhawks")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_32";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.rnd.cloud")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_33";
        } else if (pInfo.packageName.equals("com.sportstream.asports.madness")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_34";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.collegefootball")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_35";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.entertainment.comics")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_36";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.cricket")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_37";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.sports.cycling")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_38";
        } else if (pInfo.packageName.equals("com.briox.riversip.german.news")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_39";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.rnd.design")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_40";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.tech.energy")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_41";
        } else if (pInfo.packageName.equals("com.briox.riversip.football")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_42";
        } else if (pInfo.packageName.equals("com.sportfusion.sports.F1")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_43";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.tech.gadgets")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_44";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.packers")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_45";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.general.health")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_46";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.nhltrades")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_47";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.horses")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_48";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.india.root")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_49";
        } else if (pInfo.packageName.equals("com.sportfusion.frenchsport.psg")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_50";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.usnews.law")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_51";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.entertainment.music")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_52";
        } else if (pInfo.packageName.equals("com.sportstream.general.milan")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_53";
        } else if (pInfo.packageName.equals("com.sportfusion.sports.ufc")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_54";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.entertainment.movies")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_55";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.cities.nyc")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_56";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.nz.root")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_57";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.news")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_58";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.gaming.playstation")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_59";
        } else if (pInfo.packageName.equals("com.sportfusion.general.juventus")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_60";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.rnd.opensource")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_61";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.tech.photography")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_62";
        } else if (pInfo.packageName.equals("com.sportfusion.sports.rugby")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_63";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.news5257101114115")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_64";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.women.sneakers")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_65";
        } else if (pInfo.packageName.equals("com.sportstream.premier.everton")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_66";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.asports.hockey")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_67";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.seahawks")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_68";
        } else if (pInfo.packageName.equals("com.sportfusion.sports.wwe")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_69";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.general.sport")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_70";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.tech.startups")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_71";
        } else if (pInfo.packageName.equals("com.briox.riversip.entertainment.tv")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_72";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.usnews.syria")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_73";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.general.tech")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_74";
        } else if (pInfo.packageName.equals("com.briox.riversip")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_75";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.tennis")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_76";
        } else if (pInfo.packageName.equals("com.sportstream.premier.tottenham")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_77";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.women.travel")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_78";
        } else if (pInfo.packageName.equals("com.briox.riversip.uk.uk")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_79";
        } else if (pInfo.packageName.equals("com.sportstream.premier.mancity")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_80";
        } else if (pInfo.packageName.equals("com.sportstream.premier.manchester")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_81";
        } else if (pInfo.packageName.equals("com.sportstream.general.real")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_82";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.redsox")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_83";
        } else if (pInfo.packageName.equals("com.sportfusion.sports.tdf")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_84";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.usnews.uspolitics")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_85";
        } else if (pInfo.packageName.equals("com.sportfusion.loyal.usrugby")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_86";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.gaming.xbox")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_87";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.russia.russia")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_88";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.usnews.isis")) {
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_89";
        } else {
            // Reached only after all 89 tests fail; its string is the one the first branch also
            // assigns.
            applovinAppOpenAdUnitId = "APPLOVIN_APP_OPEN_AD_UNIT_ID_01";
        }
        // Non-null on every path, since the chain ends in an else.
        return applovinAppOpenAdUnitId;
    }

    /**
     * Maps the package name to one of 89 MREC ad unit ID strings, numbered 01 to 89 in this
     * chain's order. The fallback is APPLOVIN_MREC_AD_UNIT_ID_12, the same string the twelfth
     * named branch assigns. Like the other lookups, it re-fetches PackageInfo on each call and
     * throws on a failed lookup.
     */
    public String applovinMRECAdUnitID() {
        String applovinMRECAdUnitID;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }

        // The order here follows the app-open chain in places but not throughout. The first name
        // gets ID_01 in both, yet the name tested third in applovinAppOpenAdUnitId is the 15th
        // test here and gets APPLOVIN_MREC_AD_UNIT_ID_15. Read each number from this chain only.
        if (pInfo.packageName.equals("com.sportfusion.sports.boxing")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_01";
        } else if (pInfo.packageName.equals("com.sportstream.premier.liverpool")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_02";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.general.israel")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_03";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.premier.transfers")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_04";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.gaming.root")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_05";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.tech.science")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_06";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.russia.israel")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_07";
        } else if (pInfo.packageName.equals("com.briox.riversip.rnd.cybersecurity")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_08";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.tech.defense")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_09";
        } else if (pInfo.packageName.equals("com.sportstream.premier.arsenal")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_10";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.usnews.world")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_11";
        } else if (pInfo.packageName.equals("com.briox.riversip.tech.space")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_12";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.india.bollywood")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_13";
        } else if (pInfo.packageName.equals("com.briox.riversip.australia")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_14";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.entertainment.celebs")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_15";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.general.sports")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_16";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.uk.irish")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_17";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.canada.canada")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_18";
        } else if (pInfo.packageName.equals("com.briox.riversip.allthingsmobile")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_19";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.nfl")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_20";
        } else if (pInfo.packageName.equals("com.sportstream.premier.barca")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_21";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.brazil.root")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_22";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.asports.baseball")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_23";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.mlbtrades")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_24";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.mlbdraft")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_25";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.asports.basketball")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_26";
        } else if (pInfo.packageName.equals("com.briox.riversip.finance.vc")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_27";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.bruins")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_28";
        } else if (pInfo.packageName.equals("com.sportstream.premier.chelsea")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_29";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.blackhawks")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_30";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.rnd.cloud")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_31";
        } else if (pInfo.packageName.equals("com.sportstream.asports.madness")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_32";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.collegefootball")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_33";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.entertainment.comics")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_34";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.cricket")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_35";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.sports.cycling")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_36";
        } else if (pInfo.packageName.equals("com.briox.riversip.german.news")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_37";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.rnd.design")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_38";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.tech.energy")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_39";
        } else if (pInfo.packageName.equals("com.briox.riversip.football")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_40";
        } else if (pInfo.packageName.equals("com.sportfusion.sports.F1")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_41";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.tech.gadgets")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_42";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.packers")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_43";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.general.health")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_44";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.nhltrades")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_45";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.horses")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_46";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.india.root")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_47";
        } else if (pInfo.packageName.equals("com.sportfusion.frenchsport.psg")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_48";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.usnews.law")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_49";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.entertainment.music")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_50";
        } else if (pInfo.packageName.equals("com.sportstream.general.milan")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_51";
        } else if (pInfo.packageName.equals("com.sportfusion.sports.ufc")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_52";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.entertainment.movies")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_53";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.cities.nyc")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_54";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.nz.root")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_55";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.news")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_56";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.gaming.playstation")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_57";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.broncos")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_58";
        } else if (pInfo.packageName.equals("com.sportfusion.general.juventus")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_59";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.rnd.opensource")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_60";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.tech.photography")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_61";
        } else if (pInfo.packageName.equals("com.sportfusion.sports.rugby")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_62";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.news5257101114115")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_63";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.women.sneakers")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_64";
        } else if (pInfo.packageName.equals("com.sportstream.premier.everton")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_65";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.asports.hockey")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_66";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.seahawks")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_67";
        } else if (pInfo.packageName.equals("com.sportfusion.sports.wwe")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_68";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.general.sport")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_69";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.tech.startups")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_70";
        } else if (pInfo.packageName.equals("com.briox.riversip.entertainment.tv")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_71";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.usnews.syria")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_72";
        } else if (pInfo.packageName.equals("com.briox.riversip")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_73";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.general.tech")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_74";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.tennis")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_75";
        } else if (pInfo.packageName.equals("com.sportstream.premier.tottenham")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_76";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.women.travel")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_77";
        } else if (pInfo.packageName.equals("com.briox.riversip.uk.uk")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_78";
        } else if (pInfo.packageName.equals("com.sportstream.premier.mancity")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_79";
        } else if (pInfo.packageName.equals("com.sportstream.premier.manchester")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_80";
        } else if (pInfo.packageName.equals("com.sportstream.general.real")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_81";
        } else if (pInfo.packageName.equals("com.sportfusion.asports.redsox")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_82";
        } else if (pInfo.packageName.equals("com.sportfusion.sports.tdf")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_83";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.usnews.uspolitics")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_84";
        } else if (pInfo.packageName.equals("com.sportfusion.loyal.usrugby")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_85";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.gaming.xbox")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_86";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.russia.russia")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_87";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.women.beauty")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_88";
        } else if (pInfo.packageName.equals("com.briox.riversip.android.usnews.isis")) {
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_89";
        } else {
            // Reached only after all 89 tests fail, including for names that differ from a listed
            // one only in case or suffix.
            applovinMRECAdUnitID = "APPLOVIN_MREC_AD_UNIT_ID_12";
        }
        return applovinMRECAdUnitID;
    }


    /**
     * Logs before storing. The message concatenates the boolean, so passing true produces the text
     * "Setting isApplovinMREC =true" under the tag "VALUE".
     */
    public void setIsApplovinMREC(boolean isApplovinMREC) {
        LogUtils.LOGD("VALUE", "Setting isApplovinMREC =" + isApplovinMREC);
        // The stored value stays until the next call to this setter, since no other method in this
        // class assigns it.
        this.isApplovinMREC = isApplovinMREC;
    }


    /**
     * Same log-then-store pattern; passing false produces "Setting isApplovinInt =false". This
     * setter and isApplovinIntAdsEnabled both write the field, so a later isApplovinIntAdsEnabled
     * call replaces whatever is stored here with its own package-based answer.
     */
    public void setIsApplovinInt(boolean isApplovinInt) {
        LogUtils.LOGD("VALUE", "Setting isApplovinInt =" + isApplovinInt);
        this.isApplovinInt = isApplovinInt;
    }

}
