package nortania;

public class ExternalToolsAction {
}
