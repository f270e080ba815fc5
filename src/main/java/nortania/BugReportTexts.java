package nortania;

public class BugReportTexts {
}
