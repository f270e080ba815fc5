package nortania;

public class FileMergeAction {
}
