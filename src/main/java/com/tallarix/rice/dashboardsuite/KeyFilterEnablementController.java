/*
 * Decides, for each key event, whether the workbench binding service's key filter stays on or is
 * switched off so the focused widget gets the key instead of a workbench shortcut. handleEvent
 * first turns the filter back on, then checks the SWT focus control and, inside an embedded Swing
 * composite, the Swing focus owner. It switches the filter off only when one of its
 * widget-specific tests matches. The key tests read the SWT event, and getKeyStroke turns it into
 * a Swing KeyStroke for action lookup. A static enabled flag is shared by every instance and is
 * cleared when handleEvent catches any Throwable.
 */
package com.tallarix.rice.dashboardsuite;

import com.tallarix.common.lnf.rice.util.integration.EmbeddedSwingComposite;
import com.tallarix.common.lnf.rice.util.integration.Platform;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.FocusManager;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

/**
 * The KeyFilterEnablementController enables the workbench binding service's
 * KeyFilter by default and disables it whenever the focused control (an
 * editable SWT Text, Combo or Spinner, a focused component inside an embedded
 * Swing composite, or an OLE / Browser control) should receive the key itself
 * instead of triggering the workbench key bindings.
 * 
 * If an unexpected error occurs, the KeyFilter is re-enabled and the
 * controller disables itself.
 */
public final class KeyFilterEnablementController implements Listener {
	
	/**
	 * Read once, when the class loads, from the system property of the same name, so it takes
	 * effect only when that property is "true" at JVM start-up.
	 */
	private static final boolean DEBUG = Boolean.getBoolean("com.tallarix.rice.dashboardsuite.debugKeyFilterController");
	
	/**
	 * Static, so every controller instance shares it; once the catch block in handleEvent clears
	 * it, all instances stop acting until setEnabled(true) is called.
	 */
	private static boolean ENABLED = true;
	
	/**
	 * Fetched lazily on the first handled event as the workbench adapter and then reused; it stays
	 * null if an error occurs before that point.
	 */
	private IBindingService bindingService = null;
	
	/**
	 * Maps each SWT modifier bit to its AWT mask independently, so combinations add up: SHIFT|CTRL
	 * gives SHIFT_MASK|CTRL_MASK, and COMMAND becomes META_MASK.
	 */
	public static int translateSWTModifiers( int stateMask ) {
		int modifiers = 0;
		if ( (stateMask & SWT.SHIFT) != 0 )
			modifiers |= java.awt.Event.SHIFT_MASK;
		if ( (stateMask & SWT.CTRL) != 0 )
			modifiers |= java.awt.Event.CTRL_MASK;
		if ( (stateMask & SWT.ALT) != 0 )
			modifiers |= java.awt.Event.ALT_MASK;
		if ( (stateMask & SWT.COMMAND) != 0 )
			modifiers |= java.awt.Event.META_MASK;
		
		return modifiers;
	}
	
	
	/**
	 * Translates an SWT key code into the corresponding AWT virtual key code.
	 * @param key the SWT key code
	 * @return the AWT key code, or 0 if there is no fixed translation
	 */
	public static int translateSWTKeyCode( int key ) {
		
		// SWT.LF, SWT.CR and SWT.KEYPAD_CR all map to VK_ENTER. Ordinary character keys have no
		// case here and return 0, which getKeyStroke treats as "no fixed translation".
		switch (key) {
		case SWT.BS :                          return KeyEvent.VK_BACK_SPACE;
		case SWT.TAB :                         return KeyEvent.VK_TAB;
		case SWT.LF :                          return KeyEvent.VK_ENTER;
		case SWT.CR :                          return KeyEvent.VK_ENTER;
		case SWT.ESC :                         return KeyEvent.VK_ESCAPE;
		case SWT.DEL :                         return KeyEvent.VK_DELETE;
		case SWT.KEYPAD_MULTIPLY :             return KeyEvent.VK_MULTIPLY;
		case SWT.KEYPAD_ADD :                  return KeyEvent.VK_ADD;
		case SWT.KEYPAD_SUBTRACT :             return KeyEvent.VK_SUBTRACT;
		case SWT.KEYPAD_DECIMAL :              return KeyEvent.VK_DECIMAL;
		case SWT.KEYPAD_DIVIDE :               return KeyEvent.VK_DIVIDE;
		case SWT.KEYPAD_0 :                    return KeyEvent.VK_NUMPAD0;
		case SWT.KEYPAD_1 :                    return KeyEvent.VK_NUMPAD1;
		case SWT.KEYPAD_2 :                    return KeyEvent.VK_NUMPAD2;
		case SWT.KEYPAD_3 :                    return KeyEvent.VK_NUMPAD3;
		case SWT.KEYPAD_4 :                    return KeyEvent.VK_NUMPAD4;
		case SWT.KEYPAD_5 :                    return KeyEvent.VK_NUMPAD5;
		case SWT.KEYPAD_6 :                    return KeyEvent.VK_NUMPAD6;
		case SWT.KEYPAD_7 :                    return KeyEvent.VK_NUMPAD7;
		case SWT.KEYPAD_8 :                    return KeyEvent.VK_NUMPAD8;
		case SWT.KEYPAD_9 :                    return KeyEvent.VK_NUMPAD9;
		case SWT.KEYPAD_CR :                   return KeyEvent.VK_ENTER;
		case SWT.ARROW_UP :                    return KeyEvent.VK_UP;
		case SWT.ARROW_DOWN :                  return KeyEvent.VK_DOWN;
		case SWT.ARROW_LEFT :                  return KeyEvent.VK_LEFT;
		case SWT.ARROW_RIGHT :                 return KeyEvent.VK_RIGHT;
		case SWT.PAGE_UP :                     return KeyEvent.VK_PAGE_UP;
		case SWT.PAGE_DOWN :                   return KeyEvent.VK_PAGE_DOWN;
		case SWT.HOME :                        return KeyEvent.VK_HOME;
		case SWT.END :                         return KeyEvent.VK_END;
		case SWT.INSERT :                      return KeyEvent.VK_INSERT;
		case SWT.F1 :                          return KeyEvent.VK_F1;
		case SWT.F2 :                          return KeyEvent.VK_F2;
		case SWT.F3 :                          return KeyEvent.VK_F3;
		case SWT.F4 :                          return KeyEvent.VK_F4;
		case SWT.F5 :                          return KeyEvent.VK_F5;
		case SWT.F6 :                          return KeyEvent.VK_F6;
		case SWT.F7 :                          return KeyEvent.VK_F7;
		case SWT.F8 :                          return KeyEvent.VK_F8;
		case SWT.F9 :                          return KeyEvent.VK_F9;
		case SWT.F10 :                         return KeyEvent.VK_F10;
		case SWT.F11 :                         return KeyEvent.VK_F11;
		case SWT.F12 :                         return KeyEvent.VK_F12;
		case SWT.F13 :                         return KeyEvent.VK_F13;
		case SWT.F14 :                         return KeyEvent.VK_F14;
		case SWT.F15 :                         return KeyEvent.VK_F15;
		case SWT.PRINT_SCREEN :                return KeyEvent.VK_PRINTSCREEN;
		case SWT.PAUSE :                       return KeyEvent.VK_PAUSE;
		case SWT.SHIFT :                       return KeyEvent.VK_SHIFT;
		case SWT.CTRL :                        return KeyEvent.VK_CONTROL;
		case SWT.BREAK :                       return KeyEvent.VK_CANCEL;
		case SWT.ALT :                         return KeyEvent.VK_ALT;
		case SWT.SCROLL_LOCK :                 return KeyEvent.VK_SCROLL_LOCK;
		case SWT.NUM_LOCK :                    return KeyEvent.VK_NUM_LOCK;
		case SWT.CAPS_LOCK :                   return KeyEvent.VK_CAPS_LOCK;
		case SWT.HELP :                        return KeyEvent.VK_HELP;
		case SWT.COMMAND :                     return KeyEvent.VK_WINDOWS;
		default: 
			return 0;
		}
		
	}
	
	
	/**
	 * Builds the Swing KeyStroke that the Swing branch of handleEvent uses to look up a bound
	 * action on the focused JComponent, pairing the translated key code with the translated
	 * modifiers.
	 */
	public KeyStroke getKeyStroke( Event event ) {
		
		int awtKeyCode = translateSWTKeyCode( event.keyCode );
		int modifiers = translateSWTModifiers( event.stateMask );
		
		// For character keys, SWT's keyCode holds the character itself, for example 'a', so that
		// value is what gets passed on below.
		if (awtKeyCode == 0) {
			// If awtKeyCode == 0, there is no fixed translation; try
			// KeyEvent.getExtendedKeyCodeForChar via reflection, since it
			// may not be available on every runtime.
			Method m;
			Object code = null;
			
			try {
				m = KeyEvent.class.getMethod("getExtendedKeyCodeForChar", int.class);
				// Invoked with a null target because the method is static; the int key code is
				// boxed for the reflective call. Any reflection failure is swallowed by the catch
				// blocks below.
				code = m.invoke( null, event.keyCode );
				if (code instanceof Number)
					return KeyStroke.getKeyStroke( ((Number) code).intValue(), modifiers );
			} catch (NoSuchMethodException e) {
			} catch (IllegalArgumentException e) {
				// ignore; fall back on the default below
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
			// if all else fails:
			return KeyStroke.getKeyStroke( event.keyCode, modifiers );
		} 
		
		// Reached only when translateSWTKeyCode found a fixed mapping; for example, SWT.ARROW_UP
		// with Ctrl gives a KeyStroke of VK_UP with CTRL_MASK.
		return KeyStroke.getKeyStroke(awtKeyCode, modifiers);
	}
	
	
	/**
	 * Listener callback run for each event this listener receives. Any Throwable thrown inside is
	 * caught at the end, so an error never propagates back to SWT.
	 */
	public void handleEvent( Event event ) {
		
		try {
			
			// DEBUGGING [
			if ( DEBUG )
				System.out.println( String.format(
					"FOCUSED --> %s", 
					Display.getCurrent().getFocusControl() instanceof EmbeddedSwingComposite 
					? "SWING: " + FocusManager.getCurrentManager().getFocusOwner()
					: Display.getCurrent().getFocusControl()
				));
			//] DEBUGGING
			
			
			if ( ! isEnabled() ) {
				// The controller is disabled after an unexpected error; do
				// nothing until it is re-enabled.
				
				// DEBUGGING [
				if ( DEBUG )
					System.out.println(String.format("KF_CTRLLER >>> DISABLED <<< (Total invocations = %s)", timings.get("all").invocationCount));
				//] DEBUGGING
				
				return;
			}
			
			
			// Only set when DEBUG is on; otherwise both stay 0 and are never read.
			long start = 0, end = 0;
			
			// DEBUGGING [
			if ( DEBUG ) {
				start = System.nanoTime();
			}
			//] DEBUGGING
			
			
			if (bindingService == null)
				bindingService = PlatformUI.getWorkbench().getAdapter( IBindingService.class );
			
			// The filter is turned back on at the start of every event, so a key-filter disable
			// from an earlier keystroke never lasts past it. It stays on unless a branch below
			// switches it off for this event.
			if ( ! bindingService.isKeyFilterEnabled() )
				bindingService.setKeyFilterEnabled(true);
			
			// With no focused SWT control, the method returns here and the filter stays enabled.
			Control swtControl = Display.getCurrent().getFocusControl();
			if (swtControl == null)
				return;
			
			
			// An enabled, editable Text takes regular keys only; Ctrl, Alt or Command chords and
			// function keys still reach the workbench bindings.
			if ( swtControl.isEnabled() && swtControl instanceof Text && ((Text)swtControl).getEditable() && isRegularKey(event) ) {
				bindingService.setKeyFilterEnabled(false);
				
				// DEBUGGING [
				if ( DEBUG )
					end = System.nanoTime();
				
				if ( DEBUG )
					printTimings( "DISABLED KeyDownFilter ( SWT Text )", start, end);
				//] DEBUGGING
				return;
			} 
			else if ( swtControl.isEnabled() && swtControl instanceof Combo ) {
				Combo c = (Combo)swtControl;
				boolean readOnly = (c.getStyle() & SWT.READ_ONLY) != 0;
				boolean open = c.getListVisible();
				boolean isRegular = isRegularKey(event);
				boolean isUnmodArrow = isUnmodifiedArrowKey(event);
				
				// Unmodified arrows always go to the Combo. Regular keys go to it when it is
				// editable, or when it is read-only with its list open. For example, typing 'a' on
				// a closed read-only Combo leaves the filter on.
				if ( isUnmodArrow || ( isRegular && ( ! readOnly || ( readOnly && open )) )) {
					bindingService.setKeyFilterEnabled(false);
					
					// DEBUGGING [
					if ( DEBUG )
						end = System.nanoTime();
					
					if ( DEBUG )
						printTimings( "DISABLED KeyDownFilter ( SWT Combo )", start, end);
					//] DEBUGGING
					return;
				}
				// Any other key on an enabled Combo keeps the filter on and skips the remaining
				// branches.
				return;
			}
			else if ( swtControl.isEnabled() && swtControl instanceof Spinner && (isUnmodifiedArrowKey(event) || isUnmodifiedNumericKey(event)) ) {
				// A Spinner only takes unmodified arrows and the digits '0' to '9'; other keys,
				// including shifted ones, keep the filter on.
				bindingService.setKeyFilterEnabled(false);
				
				// DEBUGGING [
				if ( DEBUG )
					end = System.nanoTime();
				
				if ( DEBUG )
					printTimings( "DISABLED KeyDownFilter ( SWT Spinner )", start, end);
				//] DEBUGGING
				return;
			}
			else if ( swtControl instanceof EmbeddedSwingComposite) {
				// Focus inside the composite is tracked by Swing rather than SWT, so the Swing
				// focus manager is asked for the real owner.
				Component swingFocusOwner = FocusManager.getCurrentManager().getFocusOwner();
				
				if (swingFocusOwner == null)
					return;
				
				// A disabled Swing owner leaves the filter on and returns before any action
				// lookup.
				if ( ! swingFocusOwner.isEnabled() ) {
					// DEBUGGING [
					if ( DEBUG )
						end = System.nanoTime();
					
					if ( DEBUG )
						printTimings( "ENABLED KeyDownFilter (Swing) [disabled component]", start, end);
					//] DEBUGGING
					
					return;
				}
				
				
				if (swingFocusOwner instanceof JComponent && swingFocusOwner.isEnabled()) {
					KeyStroke ks = getKeyStroke(event);
					
					if (ks != null) {
						// Looks up the action the component binds to this keystroke in its input
						// and action maps; with no binding, control falls through to the text,
						// combo and slider tests.
						ActionListener al = ((JComponent) swingFocusOwner).getActionForKeyStroke( ks );
						if ( al != null ) {
							
							boolean disableKeyFilter = true;
							
							// plain typing is handled by the text checks below
							if (al instanceof Action) {
								Object o = ((Action) al).getValue(Action.NAME);
								// An action named "default-typed" does not count as a binding, so
								// plain typing is decided by the JTextComponent test below; any
								// other bound action, or a listener that is not an Action,
								// disables the filter.
								disableKeyFilter = ! "default-typed".equals(o);
							}
							
							if ( disableKeyFilter ) {
								bindingService.setKeyFilterEnabled(false);
								
								// DEBUGGING [
								if ( DEBUG )
									end = System.nanoTime();
								
								if ( DEBUG )
									printTimings( "DISABLED KeyDownFilter (Swing ACTION)", start, end);
								//] DEBUGGING
								return;
							}
						}
					}
				} 
				
	
				// An editable JTextComponent takes regular keys, mirroring the SWT Text rule.
				if (swingFocusOwner instanceof JTextComponent && ((JTextComponent)swingFocusOwner).isEditable() && isRegularKey(event)) {
					bindingService.setKeyFilterEnabled(false);
					
					// DEBUGGING [
					if ( DEBUG )
						end = System.nanoTime();
					
					if ( DEBUG )
						printTimings( "DISABLED KeyDownFilter (Swing Text)", start, end);
					//] DEBUGGING
					return;
				} 
				else if ( swingFocusOwner instanceof JComboBox ) {
					JComboBox c = (JComboBox)swingFocusOwner;
					boolean readOnly = ! c.isEditable();
					boolean open = c.isPopupVisible();
					boolean isRegular = isRegularKey(event);
					boolean isUnmodArrow = isUnmodifiedArrowKey(event);
					
					// Same rule as the SWT Combo branch, with "read-only" taken as not editable
					// and "open" as popup visible.
					if ( isUnmodArrow || ( isRegular && ( ! readOnly || ( readOnly && open )) )) {
						bindingService.setKeyFilterEnabled(false);
						
						// DEBUGGING [
						if ( DEBUG )
							end = System.nanoTime();
						
						if ( DEBUG )
							printTimings( "DISABLED KeyDownFilter (Swing Combo)", start, end);
						//] DEBUGGING
						return;
					}
					// Any other key on a JComboBox keeps the filter on.
					return;
				}
				else if ( swingFocusOwner instanceof JSlider && isUnmodifiedArrowKey(event)) {
					// JSlider takes only unmodified arrow keys.
					bindingService.setKeyFilterEnabled(false);
					
					// DEBUGGING [
					if ( DEBUG )
						end = System.nanoTime();
					
					if ( DEBUG )
						printTimings( "DISABLED KeyDownFilter (Swing JSlider)", start, end);
					//] DEBUGGING
					return;
				}
				
			} 
			else if ( 
					( Platform.isWin32() && Class.forName("org.eclipse.swt.ole.win32.OleClientSite").isInstance(swtControl) ) 
					|| swtControl instanceof Browser ) {
				
				// The OLE class is loaded by name only on Win32, where the platform check
				// short-circuits first. For these controls, regular keys go to the control and all
				// other keys keep the workbench bindings.
				if ( isRegularKey(event) ) {
					bindingService.setKeyFilterEnabled(false);
					
					// DEBUGGING [
					if ( DEBUG )
						end = System.nanoTime();
					
					if ( DEBUG )
						printTimings( "DISABLED KeyDownFilter ( OLE / Browser )", start, end);
					//] DEBUGGING
					return;
				} else {
					
					// DEBUGGING [
					if ( DEBUG )
						end = System.nanoTime();
					
					if ( DEBUG )
						printTimings( "ENABLED    ( OLE / Browser; non-regular key )", start, end);
					//] DEBUGGING
					return;
				}
			} 
			
			
			// DEBUGGING [
			if ( DEBUG )
				end = System.nanoTime();
			
			if ( DEBUG )
				printTimings( "ENABLED", start, end);
			//] DEBUGGING
		} catch (Throwable t) {
			// Builds an error status that carries the caught Throwable, so the stack trace appears
			// in the plug-in log.
			IStatus status = new Status(
				Status.ERROR, 
				Activator.PLUGIN_ID, 
				"KeyFilterEnablementController encountered an unexpected error.  Enabling the BindingService's KeyFilter and disabling the controller.  To re-enable the controller, open the Keyboard Shortcuts prefernce page and edit a binding or restart DashBoard.  Error:", 
				t
			);
			
			Activator.getDefault().getLog().log( status );
			
			// The controller is switched off before the filter is turned back on, so later events
			// return early with the filter left enabled. The null check covers failures that
			// happen before the binding service is fetched.
			setEnabled(false);
			if (bindingService != null)
				bindingService.setKeyFilterEnabled(true);
			
		}
		
		
	}


	/**
	 * Shift alone is allowed: Shift+'a' counts as regular, while Ctrl+'s' and F5 do not. Each
	 * check runs only while the result is still true.
	 */
	boolean isRegularKey(Event event) {
		boolean isRegularKey = true;
		
		// no ctrl/alt/command
		if (isRegularKey)
			isRegularKey = (event.stateMask & (SWT.CTRL | SWT.ALT | SWT.COMMAND)) == 0;
			
		// no F keys, lock keys, pause/break, print screen, help or escape
		if (isRegularKey)
			isRegularKey = (SWT.F1 > event.keyCode || event.keyCode > SWT.F20) 
			&& event.keyCode != SWT.CAPS_LOCK
			&& event.keyCode != SWT.NUM_LOCK
			&& event.keyCode != SWT.SCROLL_LOCK
			&& event.keyCode != SWT.PAUSE
			&& event.keyCode != SWT.BREAK
			&& event.keyCode != SWT.PRINT_SCREEN
			&& event.keyCode != SWT.HELP
			&& event.keyCode != SWT.ESC;
		return isRegularKey;
	}
	
	
	/**
	 * Any modifier in SWT.MODIFIER_MASK, Shift included, disqualifies the key, so Shift+Up returns
	 * false.
	 */
	boolean isUnmodifiedArrowKey(Event event) {
		if (
			0 == ( event.stateMask & SWT.MODIFIER_MASK ) &&
			(
				SWT.ARROW_UP == event.keyCode 
				|| SWT.ARROW_DOWN == event.keyCode
				|| SWT.ARROW_LEFT == event.keyCode
				|| SWT.ARROW_RIGHT == event.keyCode
			)
		)
			return true;
			
		return false;
	}
	
	
	/**
	 * Compares keyCode with the characters '0' to '9' and rejects the key if any modifier in
	 * SWT.MODIFIER_MASK is held.
	 */
	boolean isUnmodifiedNumericKey(Event event) {
		if (
			0 == ( event.stateMask & SWT.MODIFIER_MASK ) &&
			'0' <= event.keyCode && event.keyCode <= '9'
		)
			return true;
			
		return false;
	}
	
	
	public static boolean isEnabled() {
		return ENABLED;
	}


	public static void setEnabled(boolean enabled) {
		KeyFilterEnablementController.ENABLED = enabled;
	}
	
	
	/**
	 * With DEBUG on, the "all" counter starts at -5, so printTimings prints nothing for the first
	 * five calls; the count reaches 0 on the fifth call and 1 on the sixth, which is printed.
	 */
	public KeyFilterEnablementController() {
		if (DEBUG) {
			timings = new HashMap<String, Timing>();
			Timing all = new Timing();
			
			// don't bother with the first 5 invocations
			all.invocationCount = -5;
			timings.put("all", all);
		}
	}
	
	/**
	 * Maps each printTimings message to its own counts, plus the "all" entry used to skip the
	 * first calls. The field initializer runs before the constructor body, which replaces this map
	 * when DEBUG is on.
	 */
	private HashMap<String, Timing> timings = new HashMap<String, Timing>();
	private class Timing {
		public int invocationCount = 0;
		public int totalElapsed = 0;
	}
	
	/**
	 * Averages are kept per message. For example, two calls with the same message taking 3000 and
	 * 5000 ns print an average of 4000.
	 */
	private void printTimings(String msg, long start, long end) {
		Timing all = timings.get("all");
		all.invocationCount++;
		if (all.invocationCount > 0) {
			Timing path = timings.get(msg);
			if (path == null) {
				path = new Timing();
				timings.put(msg, path);
			}
			
			// Only calls made after the first five add to a path's total and count, so the average
			// covers just those.
			path.totalElapsed += (end - start);
			path.invocationCount++;
			
			System.out.println(
				String.format(
					"KF_CTRLLER >>> %40s.   TOTAL execution time: %10d ns.   AVERAGE after %4d invocations: %.0f", 
					msg,
					(end - start), 
					path.invocationCount,
					((double)path.totalElapsed/path.invocationCount)
				) 
			);
		}
	}
}
