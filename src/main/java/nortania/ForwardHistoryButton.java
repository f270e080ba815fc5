package nortania;

public class ForwardHistoryButton {
}
