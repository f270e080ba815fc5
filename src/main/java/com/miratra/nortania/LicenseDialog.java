package com.miratra.nortania;

public class LicenseDialog {
}
