package org.eclipse.swt.custom;

public class QStyledText {
}
