/*
 * Draws the text of one tree or table cell in owner-draw events, either as a plain string through
 * the event's GC or, when the TextProvider supplies style ranges, through one shared TextLayout.
 * measure fills that state and records clickable regions per element, and paint draws whichever
 * form measure left behind. Because plainText and the layout are shared instance state, measure
 * must run for a cell right before paint, as drawCell does.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CellTextRenderer
{
	/**
	 * Read once at class load, with the negation of FeatureFlags.showsSelectionColors() as the
	 * fallback; each renderer copies it into ignoreSelectionColors.
	 */
	public static final boolean ignoreColorsIfSelected = new @SettingAnnotation(key = "ui.ignoreColorsIfSelected", def = false, desc = "Determines whether items with colored text in tree and table controls should show the foreground color when selected. Default is platform-specific.") IgnoreColorsOption().getValueOrDefault(!FeatureFlags.showsSelectionColors());
	/**
	 * When this JVM property is true, measure stores each resolved label on the item under a key
	 * ending in the column index.
	 */
	private static final boolean storeLabels = Boolean.getBoolean( "com.miratra.test.store_labels" );

	/**
	 * Uses event.index as the column; an item that is neither a TreeItem nor a TableItem makes
	 * this throw FileSystemException.
	 */
	@NotNull
	public static Rectangle getItemBounds(@NotNull final Event event)
	{
		final Rectangle result;
		if ( event.item instanceof TreeItem )
		{
			final TreeItem treeItem = (TreeItem)event.item;
			result = treeItem.getBounds( event.index );
		}
		else if ( event.item instanceof TableItem )
		{
			final TableItem tableItem = (TableItem)event.item;
			result = tableItem.getBounds( event.index );
		}
		else
		{
			throw new FileSystemException();
		}

		return result;
	}

	private final TextProvider styleProvider;
	/**
	 * Maps each element to the TextHit list from its latest styled measure; weak keys let an entry
	 * go once the element is no longer strongly referenced elsewhere.
	 */
	private final WeakHashMap hitRegions;
	private  TextDecorator decorator;
	private TextLayout layout;
	private boolean ignoreSelectionColors;
	/**
	 * Non-null only after a measure that found no style ranges; paint picks the plain branch when
	 * it is set.
	 */
	@Nullable
	private String plainText;

	public CellTextRenderer(@NotNull final TextProvider styleProvider)
	{
		super();

		hitRegions = new WeakHashMap();
		decorator = TextDecorator.DEFAULT;

		this.styleProvider = styleProvider;
		ignoreSelectionColors = ignoreColorsIfSelected;
	}

	@NotNull
	public Point measure(@NotNull final Object element, final int x, @NotNull final Event event)
	{
		final Control control = (Control)event.widget;
		final boolean isSelected = ( event.detail & SWT.SELECTED ) != 0;
		final StyledTextBuilder styledText = new StyledTextBuilder();
		final String text = resolveText( element, isSelected, styledText );
		if ( storeLabels )
		{
			final String key = "com.miratra.item_text" + event.index;
			event.item.setData( key, text );
		}

		List hitTexts = (List)hitRegions.get( element );

		// A builder with data gets a fresh or cleared region list; one without data drops any
		// stale list, so getTextAt returns null for that element.
		if ( styledText.hasData() )
		{
			if ( hitTexts == null )
			{
				hitTexts = new ArrayList();
				hitRegions.put( element, hitTexts );
			}
			else
			{
				hitTexts.clear();
			}
		}
		else
		{
			if ( hitTexts != null )
			{
				hitTexts = null;
				hitRegions.remove( element );
			}

		}

		final StyleRange[] styleRanges = styledText.getStyleRanges( control );
		if ( styleRanges.length == 0 )
		{
			Preconditions.check( !styledText.hasData() );

			plainText = text;

			return event.gc.textExtent( text );
		}

		final TextLayout layout = obtainLayout( control );
		layout.setText( text );

		// The layout is reused across cells, so styles left by the previous cell are cleared
		// before new ones are applied.
		layout.setStyle( null, 0, Integer.MAX_VALUE );
		if ( PaintEvents.useListForeground( event ) )
		{
			final Color listForeground = event.display.getSystemColor( SWT.COLOR_LIST_FOREGROUND );
			layout.setStyle( new StyleRange( -1, -1, listForeground, null ), 0, text.length() );
		}

		for ( final StyleRange styleRange : styleRanges )
		{
			// Clearing the foreground lets selection colors show; the next step may still give it
			// the list foreground.
			if ( ignoreSelectionColors && isSelected )
			{
				styleRange.foreground = null;
			}

			if ( styleRange.foreground == null && PaintEvents.useListForeground( event ) )
			{
				styleRange.foreground = event.display.getSystemColor( SWT.COLOR_LIST_FOREGROUND );
			}

			// TextLayout.setStyle takes an inclusive end: start 3 with length 4 styles characters
			// 3 to 6.
			final int end = styleRange.start + styleRange.length - 1;
			layout.setStyle( styleRange, styleRange.start, end );

			// Only ranges whose data is a String become clickable regions, moved into cell
			// coordinates by adding x.
			if ( hitTexts != null && styleRange.data instanceof String )
			{
				final Rectangle region = layout.getBounds( styleRange.start, end );
				region.x += x;

				// Right-aligned text is shifted by the unused width: an item 120 wide with a
				// layout 80 wide moves the region 40 pixels right.
				if ( styleProvider.isRightAligned() )
				{
					final Rectangle itemBounds = getItemBounds( event );
					region.x += itemBounds.width - layout.getBounds().width;
				}

				hitTexts.add( new TextHit( region, (String)styleRange.data ) );
			}
		}

		final Rectangle bounds = layout.getBounds();

		plainText = null;
		return new Point( bounds.width, bounds.height );
	}

	public void paint(@NotNull final Object element,
	                  final int x,
	                  final int y,
	                  final int width,
	                  final boolean isSelected,
	                  @NotNull final Event event)
	{
		final GC gc = event.gc;
		if ( plainText != null )
		{
			if ( PaintEvents.useListForeground( event ) )
			{
				gc.setForeground( event.display.getSystemColor( SWT.COLOR_LIST_FOREGROUND ) );
			}

			String text = plainText;
			if ( isSelected && ItemEvents.canDecorate( event ) )
			{
				text = decorator.decorateText( plainText, width, event.gc );
			}

			gc.drawText( text, x, y, true );
		}
		else
		{
			// With the flag on and a selected cell in the focused control, measure is re-run on a
			// copy of the event's fields so the shared layout is rebuilt for this element before
			// drawing.
			if ( FeatureFlags.remeasureOnFocusedSelection() )
			{
				if ( ( event.detail & SWT.SELECTED ) != 0 && ( (Control)event.widget ).isFocusControl() )
				{
					final Event dummy = new Event();
					dummy.widget = event.widget;
					dummy.detail = event.detail;
					dummy.item = event.item;
					dummy.index = event.index;
					dummy.gc = event.gc;
					dummy.display = event.display;

					measure( element, x, dummy );
				}
			}

			final TextLayout layout = obtainLayout( event.widget );
			if ( isSelected && ItemEvents.canDecorate( event ) )
			{
				decorator.decorateLayout( layout, width, event.gc );
			}

			layout.draw( gc, x, y );
		}
	}

	@Nullable
	public String getTextAt(@NotNull final Object element, @NotNull final Point point)
	{
		// The first region containing the point wins; no regions or no hit gives null.
		final List regions = (List)hitRegions.get( element );
		if ( regions == null )
		{
			return null;
		}

		for ( final Object o : regions )
		{
			final TextHit region = (TextHit)o;
			if ( region.bounds.contains( point ) )
			{
				return region.text;
			}
		}

		return null;
	}

	public void dispose()
	{
		if ( layout != null )
		{
			layout.dispose();
			layout = null;
		}
	}

	public void setDecorator(@NotNull final TextDecorator decorator)
	{
		this.decorator = decorator;
	}

	public void setIgnoreSelectionColors(final boolean ignoreSelectionColors)
	{
		this.ignoreSelectionColors = ignoreSelectionColors;
	}

	private String resolveText(final Object element, final boolean isSelected, final StyledTextBuilder textSink)
	{
		styleProvider.fillText( element, isSelected, textSink );
		// Newlines become spaces so the label stays on one line.
		return textSink.getText().replace( '\n', ' ' );
	}

	@NotNull
	private TextLayout obtainLayout(final Widget widget)
	{
		// Created once, lazily, with its orientation taken from the direction bits of the first
		// widget that needs it; dispose releases it and the next call recreates it.
		if ( layout == null )
		{
			final int direction = widget.getStyle() & ( SWT.LEFT_TO_RIGHT | SWT.RIGHT_TO_LEFT );
			layout = new TextLayout( widget.getDisplay() );
			layout.setOrientation( direction );
		}

		return layout;
	}

	public int drawCell(final Object element, final int x, final int y, final int width, final boolean isSelected, final Event event)
	{
		final Point extent = measure( element, x, event );

		int drawX = x;
		int drawWidth = width;
		// Right-aligned text ends at the cell's right edge: x 10, width 100 and extent 60 give
		// drawX 50 and drawWidth 60.
		if ( styleProvider.isRightAligned() )
		{
			drawX += width - extent.x;
			drawWidth = extent.x;
		}

		paint( element, drawX, y, drawWidth, isSelected, event );

		return extent.x;
	}

}
