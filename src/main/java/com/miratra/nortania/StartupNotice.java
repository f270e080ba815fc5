package com.miratra.nortania;

public class StartupNotice {
}
