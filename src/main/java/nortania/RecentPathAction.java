package nortania;

public class RecentPathAction {
}
