/*
 * A grid property that stores its own value and converts it by flags: a string becomes a
 * MultiValue when the multi-value flag is set, or an Evidence or SequenceFeature when the evidence
 * flag is set. An empty input can be replaced by a configured fallback string. getValue returns
 * new wrapper objects built from the stored one rather than the stored object itself. duplicate
 * creates a new property with the same metadata, flags and a rebuilt value, and clone delegates to
 * it.
 */
package org.weldavex.client;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.Property;

public class AnnotatedProperty extends Property implements Cloneable {
  private Object value;
  private boolean hidden;
  private boolean multiValue;
  private boolean evidenceType;
  private boolean sequenceType;
  private Object fallbackValue;
  
  public AnnotatedProperty(String name) {
    super(name);
  }

  public AnnotatedProperty(String name, String description, Class aClass) {
    super(name, description, aClass);
  }

  public AnnotatedProperty(String name, String description, Class aClass, String category) {
    super(name, description, aClass, category);
  }

  public AnnotatedProperty(String name, String description, Class aClass, String category, ConverterContext context) {
    super(name, description, aClass, category, context);
  }

  public void setValue(Object value_) {
    // A null or empty-string input is swapped for the fallback only when the fallback is a
    // non-empty string. A null that remains leaves the stored value unchanged, so this method
    // never clears the value.
    if ( (value_ == null || value_ instanceof String && InohUtil.isEmpty((String)value_))
         && fallbackValue instanceof String
         && !InohUtil.isEmpty((String)fallbackValue) ) {
      value_ = fallbackValue;
    }
    if ( value_ != null ) {
      // The multi-value flag is checked first, so it wins when both flags are set. The sequence
      // flag is not consulted here.
      if ( value_ instanceof String && this.isMultiValue() ) {
        this.value = new MultiValue((String)value_);
      } else if ( value_ instanceof String && this.isEvidenceType() ) {
        // Under the evidence flag, the property name picks the wrapper type. Any other name leaves
        // the stored value unchanged.
        if ( "Evidence".equals(this.getName()) ) {
          this.value = new Evidence((String)value_);
        } else if ( "SequenceFeature".equals(this.getName()) ) {
          this.value = new SequenceFeature((String)value_);
        }
      } else {
        this.value = value_;
      }
    }
  }

  public Object getValue() {
    // A wrapper is rebuilt only while its matching flag is still set, otherwise the stored object
    // itself is returned. SequenceFeature is tied to the evidence flag, not the sequence flag.
    if (value != null && value instanceof MultiValue && isMultiValue()) {
      return new MultiValue((MultiValue)value);
    } else if (value != null && value instanceof Evidence && isEvidenceType()) {
      return new Evidence((Evidence)value);
    } else if (value != null && value instanceof SequenceFeature && isEvidenceType()) {
      return new SequenceFeature((SequenceFeature)value);
    } else {
      return value;
    }
  }
  
  public boolean hasValue() {
    return (value != null);
  }
  
  public void setHidden(boolean flag) {
    this.hidden = flag;
  }
  
  public boolean isHidden() {
    return hidden;
  }

  public void setMultiValue(boolean flag)  {
    this.multiValue = flag;
  }

  public boolean isMultiValue() {
    return multiValue;
  }

  public void setEvidenceType(boolean flag) {
    evidenceType = flag;
  }

  public boolean isEvidenceType() {
    return evidenceType;
  }
  
  public void setFallbackValue(Object fallbackValue_) {
    this.fallbackValue = fallbackValue_;
  }
  
  public Object getFallbackValue() {
    return fallbackValue;
  }

  public void setSequenceType( boolean flag ) {
    this.sequenceType = flag;
  }
  
  public boolean isSequenceType() {
    return this.sequenceType;
  }

  public AnnotatedProperty duplicate() {
    AnnotatedProperty cln = new AnnotatedProperty(
        getName(),
        getDescription(),
        getType(),
        getCategory(),
        getConverterContext()
    );
    cln.setEditorContext(getEditorContext());
    cln.setEditable(isEditable());
    cln.setCategoryRow(isCategoryRow());
    // Unlike getValue, the value is rebuilt here according to its stored type alone, whatever the
    // flags say.
    if ( value != null && value instanceof MultiValue ) {
      cln.value = new MultiValue( (MultiValue)value );
    } else if ( value != null && value instanceof Evidence ) {
      cln.value = new Evidence( (Evidence)value );
    } else if ( value != null && value instanceof SequenceFeature ) {
      cln.value = new SequenceFeature( (SequenceFeature)value );
    } else {
      cln.value = value;
    }
    cln.multiValue = multiValue;
    cln.hidden = hidden;
    cln.evidenceType = evidenceType;
    cln.sequenceType = sequenceType;
    return cln;
  }

  public Object clone() throws CloneNotSupportedException {
    // Goes through duplicate instead of Object.clone, so the copy is built by constructor and no
    // CloneNotSupportedException arises here.
    return duplicate();
  }
}
