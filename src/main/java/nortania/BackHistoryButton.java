package nortania;

public class BackHistoryButton {
}
