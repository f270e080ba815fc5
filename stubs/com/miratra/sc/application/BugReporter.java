package com.miratra.sc.application;

public class BugReporter {
}
