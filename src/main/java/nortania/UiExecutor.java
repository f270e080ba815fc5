package nortania;

public class UiExecutor {
}
