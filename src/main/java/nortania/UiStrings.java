package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds texts that initTexts sets once.
 */
public class UiStrings
{
  private static String firstText;
  private static String secondText;
  private static String thirdText;
  private static String fourthText;
  private static String fifthText;
  private static String sixthText;
  private static String seventhText;

  @NotNull
  public static String getSecondText() {
    return UiStrings.secondText;
  }

  @NotNull
  public static String getFirstText() {
    return UiStrings.firstText;
  }

  @NotNull
  public static String getThirdText() {
    return UiStrings.thirdText;
  }

  @NotNull
  public static String getFourthText() {
    return UiStrings.fourthText;
  }

  @NotNull
  public static String getFifthText() {
    return UiStrings.fifthText;
  }

  @NotNull
  public static String getSixthText() {
    return UiStrings.sixthText;
  }

  /**
   * Meant to be called once: each of the six fields must still be null. The seventh text is never
   * set here.
   */
  public static void initTexts(@NotNull final String firstText, @NotNull final String secondText, @NotNull final String thirdText, @NotNull final String fourthText, @NotNull final String fifthText, @NotNull final String sixthText)
  {
    // All checks come before any assignment, so a check that fails by throwing leaves every field
    // unchanged.
    Preconditions.assertTrue(UiStrings.firstText==null);
    Preconditions.assertTrue(UiStrings.secondText==null);
    Preconditions.assertTrue(UiStrings.thirdText==null);
    Preconditions.assertTrue(UiStrings.fourthText==null);
    Preconditions.assertTrue(UiStrings.fifthText==null);
    Preconditions.assertTrue(UiStrings.sixthText==null);

    UiStrings.firstText = firstText;
    UiStrings.secondText = secondText;
    UiStrings.thirdText = thirdText;
    UiStrings.fourthText = fourthText;
    UiStrings.fifthText = fifthText;
    UiStrings.sixthText = sixthText;
  }



  /**
   * Nothing shown assigns this field, so it can be null.
   */
  @Nullable
  public static String getSeventhText()
  {
    return UiStrings.seventhText;
  }


}
