package com.miratra.nortania;

public class StartupWindow {
}
