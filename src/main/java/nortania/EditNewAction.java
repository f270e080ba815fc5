package nortania;

public class EditNewAction {
}
