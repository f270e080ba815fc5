package com.miratra.nortania;

public class BugReportConfigDialog {
}
