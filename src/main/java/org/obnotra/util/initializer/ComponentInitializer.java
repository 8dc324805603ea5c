/*
 * Fills the View fields of an Activity by reflection. For each field that carries ViewId, it takes
 * the id from the annotation, or from the R.id constant with the field's name when the value is
 * -1, and stores the result of findViewById. Only fields declared on the activity's own class are
 * visited, because getDeclaredFields skips superclasses. A view that is not found leaves the field
 * null with a warning. A view of the wrong type throws.
 */
package org.obnotra.util.initializer;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

import org.obnotra.generic.R;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ComponentInitializer
{
	private final static Logger LOGGER = LoggerFactory.getLogger("ComponentInitializer");
	/**
	 * Holds the generated id constants; a field name such as "title" is resolved against a static
	 * field of the same name here.
	 */
	private static final Class<?> idClass = R.id.class;
	
	public static void initializeFields(Activity target)
	{
		final Class<?> targetType = target.getClass();
		final Field[] declaredFields = targetType.getDeclaredFields();
		for (Field field : declaredFields)
		{
			field.setAccessible(true);
			
			final ViewId viewIdAnnotation = field.getAnnotation(ViewId.class);
			final String fieldName = field.getName();
			if (viewIdAnnotation != null)
			{
				int viewId = viewIdAnnotation.value();
				if (viewId == -1){
					// no explicit id: look up the id by the field name
					try{
						final Field idField = idClass.getDeclaredField(fieldName);
						// The id fields are static, so the object argument to get is ignored.
						viewId = (Integer) idField.get(idClass);
					}catch (java.lang.SecurityException ex){
						throw new RuntimeException(ex);
					}catch (NoSuchFieldException ex){
						throw new IllegalArgumentException("The field name is not the valid id in [" + idClass.getName() + "]", ex);
					} catch (IllegalAccessException ex) {
						throw new RuntimeException(ex);
					}
				}
				
				// Returns null until the activity's content view holds this id, so call this after
				// the layout is set.
				final View view = target.findViewById(viewId);
				
				if (view == null){
					LOGGER.warn("The [{}] is fill with null because the view is not found or not belong to activity [{}]", fieldName, target);
				}
				
				final Class<?> declaredViewType = field.getType();
				final Class<?> actuallyViewType = view == null ? null : view.getClass();
				// isInstance accepts subclasses: a Button view fits a field declared as TextView.
				// A null view skips the check and stores null.
				if (view == null || declaredViewType.isInstance(view)){
					try {
						field.set(target, view);
					} catch (IllegalAccessException ex) {
						throw new RuntimeException(ex);
					}
				} else{
					LOGGER.error("Cannot initialize field [{}], declared type is [{}], actually is [{}].", new Object[]{fieldName, declaredViewType, actuallyViewType});
					throw new IllegalArgumentException("field [" + fieldName + "] cannot be filled with [" + actuallyViewType + "]");
				}
			}
		}
	}
}
