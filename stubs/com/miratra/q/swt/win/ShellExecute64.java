package com.miratra.q.swt.win;

public class ShellExecute64 {
}
