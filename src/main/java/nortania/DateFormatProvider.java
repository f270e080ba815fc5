package nortania;

public class DateFormatProvider {
}
