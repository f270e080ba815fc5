package nortania;

public class WizardPage {
}
