/*
 * Holds application-wide texts in static fields, set once through initTexts and read through
 * static getters. The getters marked not-null return null until initTexts has run, so it has to be
 * called first. initTexts requires all six values to be unset, so a second call trips its
 * preconditions.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UiStrings
{
  private static String appName;
  private static String displayName;
  private static String supportEmail;
  private static String salesEmail;
  private static String vendorName;
  private static String bugReportRecipient;
  private static String seventhText;

  @NotNull
  public static String getDisplayName() {
    return UiStrings.displayName;
  }

  @NotNull
  public static String getAppName() {
    return UiStrings.appName;
  }

  @NotNull
  public static String getSupportEmail() {
    return UiStrings.supportEmail;
  }

  @NotNull
  public static String getSalesEmail() {
    return UiStrings.salesEmail;
  }

  @NotNull
  public static String getVendorName() {
    return UiStrings.vendorName;
  }

  @NotNull
  public static String getBugReportRecipient() {
    return UiStrings.bugReportRecipient;
  }

  /**
   * All six fields are checked as unset before any is assigned.
   */
  public static void initTexts(@NotNull final String appName, @NotNull final String displayName, @NotNull final String supportEmail, @NotNull final String salesEmail, @NotNull final String vendorName, @NotNull final String bugReportRecipient)
  {
    Preconditions.assertTrue(UiStrings.appName==null);
    Preconditions.assertTrue(UiStrings.displayName==null);
    Preconditions.assertTrue(UiStrings.supportEmail==null);
    Preconditions.assertTrue(UiStrings.salesEmail==null);
    Preconditions.assertTrue(UiStrings.vendorName==null);
    Preconditions.assertTrue(UiStrings.bugReportRecipient==null);

    UiStrings.appName = appName;
    UiStrings.displayName = displayName;
    UiStrings.supportEmail = supportEmail;
    UiStrings.salesEmail = salesEmail;
    UiStrings.vendorName = vendorName;
    UiStrings.bugReportRecipient = bugReportRecipient;
  }



  /**
   * Not set by initTexts, so callers must handle null.
   */
  @Nullable
  public static String getSeventhText()
  {
    return UiStrings.seventhText;
  }


}
