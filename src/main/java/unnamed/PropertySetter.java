/*
 * Converts the value of whichever typed input property changed into every output type at once.
 * handleEvent picks the input by prop.depth and hands its value to a writer. The writer scales and
 * offsets each component with angleSlot0-3 and angleSlot4-7. It then fans the result out to the
 * fourteen numeric Default properties, through writeVec4Props for one vector or writeAllRows for
 * rows, and calls update(slot, null) on each. Once apply has seen id 9 or 10, sendingEnabled also
 * makes the writers format the numbers as space-separated text for the two string defaults.
 */
package unnamed;

public final class PropertySetter extends Container implements Drawable, Renderable {
    // prop indices
    private static final int ENABLED = 0;
    private static final int LAYER = 1;
    private static final int FLOATS = 2;
    private static final int FLOAT = 3;
    private static final int VEC1 = 4;
    private static final int INT = 5;
    private static final int INT_ = 6;
    private static final int VEC4 = 7;
    private static final int VEC2 = 8;
    /**
     * STRING and STRING_ also act as the apply ids that switch text output on.
     */
    private static final int STRING = 9;
    private static final int STRING_ = 10;
    private static final int FLOAT_ = 11;
    private static final int FLOAT_VECTOR = 12;
    private static final int MATRIX = 13;
    private static final int VEC3 = 14;
    private static final int TEXTURE = 15;

    /**
     * Starts false, and only apply ever sets it, to true. While it is false, every text step is
     * skipped and the string outputs keep their old values.
     */
    private boolean sendingEnabled = false;
    /**
     * Inputs, one per type code. handleEvent reads the input matching the changed property's depth
     * and never writes to it.
     */
    public final BoolProperty enabledProp = new BoolProperty(this, -1, ENABLED, -1, null);
    public final FloatArrayValue layerProp = new FloatArrayValue(this, -1, LAYER, -1, null);
    public final Float2DProperty floatsProp = new Float2DProperty(this, -1, FLOATS, -1, null);
    public final AngleProperty angleProp = new AngleProperty(this, -1, FLOAT, -1, null);
    public final Vec1Property shiftProp = new Vec1Property(this, -1, VEC1, -1, null);
    public final IntProperty intProp = new IntProperty(this, -1, INT, -1, null);
    public final IntArrayProperty intArrayProp = new IntArrayProperty(this, -1, INT_, -1, null);
    public final Vec4Property vec4Prop = new Vec4Property(this, -1, VEC4, -1, null);
    public final Matrix2DProperty vec2Prop = new Matrix2DProperty(this, -1, VEC2, -1, null);
    public final StringProperty stringProp = new StringProperty(this, -1, STRING, -1, null);
    public final StringArrayProperty stringArrayProp = new StringArrayProperty(this, -1, STRING_, -1, null);
    public final FloatProperty floatProp = new FloatProperty(this, -1, FLOAT_, -1, null);
    public final FloatsProperty floatArrayProp = new FloatsProperty(this, -1, FLOAT_VECTOR, -1, null);
    public final MatrixProperty matrixProp = new MatrixProperty(this, -1, MATRIX, -1, null);
    public final Vec3Property vec3Prop = new Vec3Property(this, -1, VEC3, -1, null);
    public final TextureProperty textureProp = new TextureProperty(this, -1, TEXTURE, -1, null);

    /**
     * Outputs: writers set these from the transformed values and call update(slot, null) on each.
     * The two string outputs are set only when text output is on.
     */
    public final BoolProperty enabledDefault = new BoolProperty(this, -1, -1, ENABLED, null);
    public final FloatArrayValue layerDefault = new FloatArrayValue(this, -1, -1, LAYER, null);
    public final Float2DProperty floats2Default = new Float2DProperty(this, -1, -1, FLOATS, null);
    public final AngleProperty angleDefault = new AngleProperty(this, -1, -1, FLOAT, null);
    public final Vec1Property shiftDefault = new Vec1Property(this, -1, -1, VEC1, null);
    public final IntProperty intDefault = new IntProperty(this, -1, -1, INT, null);
    public final IntArrayProperty intArrayDefault = new IntArrayProperty(this, -1, -1, INT_, null);
    public final Vec4Property vec4Default = new Vec4Property(this, -1, -1, VEC4, null);
    public final Matrix2DProperty vec2Default = new Matrix2DProperty(this, -1, -1, VEC2, null);
    public final StringProperty stringDefault = new StringProperty(this, -1, -1, STRING, null);
    public final StringArrayProperty stringArrayDefault = new StringArrayProperty(this, -1, -1, STRING_, null);
    public final FloatProperty floatDefault = new FloatProperty(this, -1, -1, FLOAT_, null);
    public final FloatsProperty floatArrayDefault = new FloatsProperty(this, -1, -1, FLOAT_VECTOR, null);
    public final MatrixProperty matrixDefault = new MatrixProperty(this, -1, -1, MATRIX, null);
    public final Vec3Property vec3Default = new Vec3Property(this, -1, -1, VEC3, null);
    public final TextureProperty textureDefault = new TextureProperty(this, -1, -1, TEXTURE, null);

    // slots: 0-3 scale, 4-7 offset per component
    public final AngleProperty angleSlot0 = new AngleProperty(this, 0, 16, 16, null, 1.0f);
    public final AngleProperty angleSlot1 = new AngleProperty(this, 1, 17, 17, null, 1.0f);
    public final AngleProperty angleSlot2 = new AngleProperty(this, 2, 18, 18, null, 1.0f);
    public final AngleProperty angleSlot3 = new AngleProperty(this, 3, 19, 19, null, 1.0f);
    public final AngleProperty angleSlot4 = new AngleProperty(this, 4, 20, 20, null);
    public final AngleProperty angleSlot5 = new AngleProperty(this, 5, 21, 21, null);
    public final AngleProperty angleSlot6 = new AngleProperty(this, 6, 22, 22, null);
    public final AngleProperty angleSlot7 = new AngleProperty(this, 7, 23, 23, null);
    public final BoolProperty slotProp = new BoolProperty(this, 8, 24, 24, null);

    /**
     * Sets only vec[0], to slot0 * s + slot4, and leaves the other entries alone. For example,
     * with slot0 = 2 and slot4 = 1, s = 3 gives 7.
     */
    private void scaleFirst(final float s, final float[] vec) {
        final float t0 = angleSlot0.getValue() * s;
        vec[0] = t0 + angleSlot4.getValue();
    }

    /**
     * Each transform adds one component with its own scale and offset to the previous one. values
     * must have at least as many entries as the transform handles, or indexing throws.
     */
    private void transformXY(final float[] values, final float[] vec) {
        scaleFirst(values[0], vec);
        final float t1 = angleSlot1.getValue() * values[1];
        vec[1] = t1 + angleSlot5.getValue();
    }

    /**
     * Reads values[0..2] and writes vec[0..2], leaving vec[3] as it was.
     */
    private void transformXYZ(final float[] values, final float[] vec) {
        transformXY(values, vec);
        final float t2 = angleSlot2.getValue() * values[2];
        vec[2] = t2 + angleSlot6.getValue();
    }

    /**
     * The only transform that sets vec[3]; the VEC4 input and four-component rows use it.
     */
    private void transformXYZW(final float[] values, final float[] vec) {
        transformXYZ(values, vec);
        final float t3 = angleSlot3.getValue() * values[3];
        vec[3] = t3 + angleSlot7.getValue();
    }

    /**
     * Dispatches on prop.depth to the writer for that type. Codes outside 0 to 15 are ignored.
     * Always returns true.
     */
    public boolean handleEvent(final int id, final Property prop) {
        switch (prop.depth) {
            case ENABLED:
                this.writeBool(id, this.enabledProp.getValue());
                break;
            case LAYER:
                // The layer input goes through writeVec3 and is written only when it holds exactly
                // three values.
                this.writeVec(id, this.layerProp.getValues());
                break;
            case FLOATS:
                // FLOATS and TEXTURE both treat their values as rows of at least three components.
                this.writeVec3Rows(id, this.floatsProp.getValues());
                break;
            case FLOAT:
                this.writeScalar(id, this.angleProp.getValue());
                break;
            case VEC1:
                // VEC1 and INT_ go through writeFloatArray, which makes each element its own row.
                this.writeFloatArray(id, this.shiftProp.getValues(), true);
                break;
            case INT:
                this.writeIntScalar(id, this.intProp.getValue());
                break;
            case INT_:
                // Widened to float so the integers take the same scale-and-offset path as VEC1;
                // for example, {2, 5} becomes {2.0, 5.0}.
                final int[] ints = this.intArrayProp.getValues();
                final float[] floats = new float[ints.length];
                for (int i = 0; i < ints.length; ++i) {
                    floats[i] = ints[i];
                }
                this.writeFloatArray(id, floats, true);
                break;
            case VEC4:
                // vec4Prop always returns its four-entry array, so writeVec4's length check
                // passes.
                this.writeVec4Value(id, this.vec4Prop.getValues());
                break;
            case VEC2:
                // The VEC2 input is a table of four-component rows, unlike the single VEC4 vector
                // above.
                this.writeVec4Rows(id, this.vec2Prop.getValues());
                break;
            case STRING:
                this.writeStringEmpty(id, this.stringProp.getValue());
                break;
            case STRING_:
                // A string array input also skips the numeric outputs and reaches the string
                // outputs only once text output is on.
                this.writeStrings(id, this.stringArrayProp.getValues());
                break;
            case FLOAT_:
                // FLOAT_ passes through writeDouble, which narrows the value back to float before
                // scaling.
                this.writeDouble(id, this.floatProp.getValue());
                break;
            case FLOAT_VECTOR:
                // The FLOAT_VECTOR input is written as one two-component vector, and only when it
                // holds exactly two values.
                this.writeVec2Value(id, this.floatArrayProp.getValues());
                break;
            case MATRIX:
                // MATRIX rows go through transformXY, so each row needs at least two entries.
                this.writeVec2Rows(id, this.matrixProp.getValues());
                break;
            case VEC3:
                // vec3Prop always holds three values, so writeVec3's length check passes.
                this.writeVec3Value(id, this.vec3Prop.getValues());
                break;
            case TEXTURE:
                this.writeVec3Rows(id, this.textureProp.getValues());
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The superclass apply runs first. Only an id equal to STRING or STRING_ then turns text
     * output on, and nothing in this class turns it off again.
     */
    public void apply(final int id, final Container container, final int paused, final boolean order, final int interestID) throws PropertyException {
        super.apply(id, container, paused, order, interestID);
        if (id == STRING || id == STRING_) {
            this.sendingEnabled = true;
        }
    }

    /**
     * Formats the first width entries of each row as one space-separated string per row, then
     * sends all the strings. For example, rows {1,2,0,0} and {3,4,0,0} with width 2 give "1.0 2.0"
     * and "3.0 4.0".
     */
    private void writeMatrices(final int slot, final int width, final float[][] values) {
        // Callers have already written the numeric outputs, so returning here skips only the text.
        if (this.sendingEnabled) {
            final String[] arr = new String[values.length];
            for (int col = 0; col < values.length; ++col) {
                final StringBuffer buf = new StringBuffer();
                for (int row = 0; row < width; ++row) {
                    buf.append(values[col][row]);
                    if (row < width - 1) {
                        buf.append(' ');
                    }
                }
                arr[col] = buf.toString();
            }
            this.writeStrings(slot, arr);
        }
    }

    /**
     * The single-string output takes only values[0], so an empty array throws there; the
     * string-array output takes every string.
     */
    private void writeStrings(final int slot, final String[] values) {
        if (this.sendingEnabled) {
            this.writeStringRows(slot, this.stringDefault, values);
            this.writeStringArrayRows(slot, this.stringArrayDefault, values);
        }
    }

    /**
     * Joins the first count entries with single spaces and drops the rest; for example, count 3 on
     * {1,2,3,0} gives "1.0 2.0 3.0".
     */
    private void writeFloatsCount(final int slot, final int count, final float[] values) {
        if (this.sendingEnabled) {
            final StringBuffer buf = new StringBuffer();
            for (int i = 0; i < count; ++i) {
                buf.append(values[i]);
                if (i < count - 1) {
                    buf.append(' ');
                }
            }
            this.writeString(slot, buf.toString());
        }
    }

    /**
     * Both string outputs get the same text, the array output as a one-element array.
     */
    private void writeString(final int slot, final String value) {
        if (this.sendingEnabled) {
            this.writeStringValue(slot, this.stringDefault, value);
            this.writeStringArray(slot, this.stringArrayDefault, value);
        }
    }

    /**
     * The numeric outputs get 1.0 or 0.0 after slot 0's scale and offset, but the text is always
     * TRUE or FALSE. That is why writeScalarValue is told not to add its own text.
     */
    private void writeBool(final int slot, final boolean b) {
        if (b) {
            this.writeScalarValue(slot, 1.0f, false);
            if (this.sendingEnabled) {
                this.writeString(slot, "TRUE");
            }
        }
        else {
            this.writeScalarValue(slot, 0.0f, false);
            if (this.sendingEnabled) {
                this.writeString(slot, "FALSE");
            }
        }
    }

    private void writeVec(final int slot, final float[] values) {
        this.writeVec3(slot, values);
    }

    /**
     * Each source gives at least three values.
     */
    private void writeSources(final int slot, final Float2DSource[] sources) {
        final float[][] values = new float[sources.length][];
        for (int i = 0; i < sources.length; ++i) {
            values[i] = sources[i].getValues();
        }
        this.writeVec3Rows(slot, values);
    }

    private void writeScalar(final int slot, final float value) {
        this.writeScalarValue(slot, value, true);
    }

    /**
     * Each source's value becomes its own one-entry row through writeFloatArray, and
     * writeFloatSources2 below does the same.
     */
    private void writeFloatSources(final int slot, final FloatSource[] sources) {
        final float[] values = new float[sources.length];
        for (int i = 0; i < sources.length; ++i) {
            values[i] = sources[i].getValue();
        }
        this.writeFloatArray(slot, values, true);
    }

    /**
     * Only vec[0] is filled, so every vector output for a scalar reads {v, 0, 0, 0}. For example,
     * with scale 1 and offset 0 the value 5 gives {5, 0, 0, 0} and, with text on, "5.0".
     */
    private void writeScalarValue(final int slot, final float value, final boolean allowString) {
        final float[] vec = new float[4];
        this.scaleFirst(value, vec);
        this.writeVec4Props(slot, vec);
        if (allowString) {
            this.writeFloatsCount(slot, 1, vec);
        }
    }

    /**
     * Takes exactly two values, otherwise nothing is written; vec[2] and vec[3] stay 0, and the
     * text holds two numbers.
     */
    private void writeVec2(final int slot, final float[] values) {
        if (values == null || values.length != 2) {
            return;
        }
        final float[] vec = new float[4];
        this.transformXY(values, vec);
        this.writeVec4Props(slot, vec);
        this.writeFloatsCount(slot, 2, vec);
    }

    /**
     * Takes exactly three values, otherwise nothing is written, null included; the text holds
     * three numbers.
     */
    private void writeVec3(final int slot, final float[] values) {
        if (values == null || values.length != 3) {
            return;
        }
        final float[] vec = new float[4];
        this.transformXYZ(values, vec);
        this.writeVec4Props(slot, vec);
        this.writeFloatsCount(slot, 3, vec);
    }

    /**
     * Takes exactly four values, otherwise nothing is written.
     */
    private void writeVec4(final int slot, final float[] values) {
        if (values == null || values.length != 4) {
            return;
        }
        final float[] vec = new float[4];
        this.transformXYZW(values, vec);
        this.writeVec4Props(slot, vec);
        this.writeFloatsCount(slot, 4, vec);
    }

    /**
     * Converted to float before scaling, so ints beyond 2^24 in magnitude may round.
     */
    private void writeIntScalar(final int slot, final int i) {
        this.writeScalarValue(slot, (float) i, true);
    }

    private void writeFloatSources2(final int slot, final FloatSource2[] sources) {
        final float[] values = new float[sources.length];
        for (int i = 0; i < sources.length; ++i) {
            values[i] = sources[i].getValue();
        }
        this.writeFloatArray(slot, values, true);
    }

    /**
     * Each element becomes its own four-entry row with only entry 0 set. So n elements give n rows
     * and, when write is true, n one-number strings. An empty array still reaches writeAllRows,
     * where the first row-0 read throws ArrayIndexOutOfBoundsException.
     */
    private void writeFloatArray(final int slot, final float[] values, final boolean write) {
        final float[][] vec = new float[values.length][];
        for (int i = 0; i < values.length; ++i) {
            vec[i] = new float[4];
            this.scaleFirst(values[i], vec[i]);
        }
        this.writeAllRows(slot, vec);
        if (write) {
            this.writeMatrices(slot, 1, vec);
        }
    }

    /**
     * Needs at least one row, each with at least 2 entries. Text uses width 2.
     */
    private void writeVec2Rows(final int slot, final float[][] values) {
        if (values == null || values.length == 0) {
            return;
        }
        final float[][] vec = new float[values.length][];
        for (int i = 0; i < values.length; ++i) {
            // Each output row is a fresh four-entry array, so entries past the transformed ones
            // stay 0.
            vec[i] = new float[4];
            this.transformXY(values[i], vec[i]);
        }
        this.writeAllRows(slot, vec);
        this.writeMatrices(slot, 2, vec);
    }

    /**
     * Needs at least one row, each with at least 3 entries. Text uses width 3.
     */
    private void writeVec3Rows(final int slot, final float[][] values) {
        if (values == null || values.length == 0) {
            return;
        }
        final float[][] vec = new float[values.length][];
        for (int i = 0; i < values.length; ++i) {
            vec[i] = new float[4];
            // For a row {1, 2, 3} with every scale 2 and every offset 1, the output row is {3, 5,
            // 7, 0}.
            this.transformXYZ(values[i], vec[i]);
        }
        this.writeAllRows(slot, vec);
        this.writeMatrices(slot, 3, vec);
    }

    /**
     * Needs at least one row, each with 4 entries. Text uses width 4.
     */
    private void writeVec4Rows(final int slot, final float[][] values) {
        if (values == null || values.length == 0) {
            return;
        }
        final float[][] vec = new float[values.length][];
        for (int i = 0; i < values.length; ++i) {
            vec[i] = new float[4];
            this.transformXYZW(values[i], vec[i]);
        }
        this.writeAllRows(slot, vec);
        this.writeMatrices(slot, 4, vec);
    }

    /**
     * Table and array outputs (2D, vec1, int array, matrix-2D, matrix, texture) get every row.
     * Single-value and single-vector outputs get only row 0, so at least one row is required.
     */
    private void writeAllRows(final int slot, final float[][] values) {
        this.writeBoolRows(slot, this.enabledDefault, values);
        this.writeFloatArrayRows(slot, this.layerDefault, values);
        this.writeFloat2DRows(slot, this.floats2Default, values);
        this.writeAngleRows(slot, this.angleDefault, values);
        this.writeVec1Rows(slot, this.shiftDefault, values);
        this.writeIntRows(slot, this.intDefault, values);
        this.writeIntArrayRows(slot, this.intArrayDefault, values);
        this.writeVec4Row(slot, this.vec4Default, values);
        this.writeMatrix2DRows(slot, this.vec2Default, values);
        this.writeFloatRows(slot, this.floatDefault, values);
        this.writeFloatsRows(slot, this.floatArrayDefault, values);
        this.writeMatrixRows(slot, this.matrixDefault, values);
        this.writeVec3PropRows(slot, this.vec3Default, values);
        this.writeTextureRows(slot, this.textureDefault, values);
    }

    private void writeFloat2DRows(final int slot, final Float2DProperty float2DProperty, final float[][] table) {
        float2DProperty.setValues(table);
        float2DProperty.update(slot, null);
    }

    /**
     * The first component of each row.
     */
    private void writeVec1Rows(final int slot, final Vec1Property vec1Property, final float[][] matrix) {
        final float[] values = new float[matrix.length];
        for (int i = 0; i < matrix.length; ++i) {
            values[i] = matrix[i][0];
        }
        vec1Property.setValues(values);
        vec1Property.update(slot, null);
    }

    /**
     * The first component of each row, truncated like writeIntArray.
     */
    private void writeIntArrayRows(final int slot, final IntArrayProperty staticProperty, final float[][] table) {
        final int[] values = new int[table.length];
        for (int i = 0; i < table.length; ++i) {
            values[i] = (int) table[i][0];
        }
        staticProperty.setValues(values);
        staticProperty.update(slot, null);
    }

    private void writeMatrix2DRows(final int slot, final Matrix2DProperty matrixRowGroup, final float[][] table) {
        matrixRowGroup.setValues(table);
        matrixRowGroup.update(slot, null);
    }

    private void writeStringArrayRows(final int slot, final StringArrayProperty stringArrayProperty, final String[] values) {
        stringArrayProperty.setValues(values);
        stringArrayProperty.update(slot, null);
    }

    private void writeMatrixRows(final int slot, final MatrixProperty matrixProperty, final float[][] table) {
        matrixProperty.setValues(table);
        matrixProperty.update(slot, null);
    }

    private void writeTextureRows(final int slot, final TextureProperty textureProperty, final float[][] table) {
        textureProperty.setValues(table);
        textureProperty.update(slot, null);
    }

    private void writeBoolRows(final int slot, final BoolProperty property, final float[][] values) {
        this.writeBoolValue(slot, property, values[0]);
    }

    private void writeFloatArrayRows(final int slot, final FloatArrayValue property, final float[][] values) {
        this.writeFloatArrayValue(slot, property, values[0]);
    }

    private void writeAngleRows(final int slot, final AngleProperty property, final float[][] vec) {
        this.writeAngle(slot, property, vec[0]);
    }

    private void writeIntRows(final int slot, final IntProperty property, final float[][] vec) {
        this.writeInt(slot, property, vec[0]);
    }

    private void writeVec4Row(final int slot, final Vec4Property property, final float[][] vec) {
        this.writeVec4Prop(slot, property, vec[0]);
    }

    private void writeFloatRows(final int slot, final FloatProperty floatProperty, final float[][] table) {
        this.writeFloatValueProp(slot, floatProperty, table[0]);
    }

    private void writeFloatsRows(final int slot, final FloatsProperty property, final float[][] vec) {
        this.writeFloatsProp(slot, property, vec[0]);
    }

    private void writeVec3PropRows(final int slot, final Vec3Property property, final float[][] vec) {
        this.writeVec3Prop(slot, property, vec[0]);
    }

    private void writeStringRows(final int slot, final StringProperty property, final String[] values) {
        this.writeStringValue(slot, property, values[0]);
    }

    /**
     * The single-vector counterpart of writeAllRows. Table outputs get a one-row table, vec1 and
     * int-array outputs a one-element array from vec[0], scalar outputs vec[0], and vector outputs
     * the whole vector. Every caller builds a fresh four-entry array.
     */
    private void writeVec4Props(final int slot, final float[] vec) {
        if (vec == null || vec.length != 4) {
            return;
        }
        this.writeBoolValue(slot, this.enabledDefault, vec);
        this.writeFloatArrayValue(slot, this.layerDefault, vec);
        this.writeFloat2D(slot, this.floats2Default, vec);
        this.writeAngle(slot, this.angleDefault, vec);
        this.writeVec1(slot, this.shiftDefault, vec);
        this.writeInt(slot, this.intDefault, vec);
        this.writeIntArray(slot, this.intArrayDefault, vec);
        // The vec4 output takes all four entries.
        this.writeVec4Prop(slot, this.vec4Default, vec);
        this.writeMatrix2D(slot, this.vec2Default, vec);
        this.writeFloatValueProp(slot, this.floatDefault, vec);
        this.writeFloatsProp(slot, this.floatArrayDefault, vec);
        this.writeMatrix(slot, this.matrixDefault, vec);
        // Vec3Property.setValues keeps entries 0-2 and drops entry 3.
        this.writeVec3Prop(slot, this.vec3Default, vec);
        this.writeTexture(slot, this.textureDefault, vec);
    }

    private void writeVec4Value(final int slot, final float[] value_arr) {
        this.writeVec4(slot, value_arr);
    }

    /**
     * Each source gives four values.
     */
    private void writeVec4Sources(final int slot, final Vec4Source[] sources) {
        final float[][] values = new float[sources.length][];
        for (int i = 0; i < sources.length; ++i) {
            values[i] = sources[i].getValues();
        }
        this.writeVec4Rows(slot, values);
    }

    private void writeFloat2D(final int slot, final Float2DProperty prop, final float[] value) {
        final float[][] values = new float[1][];
        // The row is the caller's array itself, wrapped without copying.
        values[0] = value;
        prop.setValues(values);
        prop.update(slot, null);
    }

    private void writeVec1(final int slot, final Vec1Property prop, final float[] value) {
        final float[] values = new float[1];
        values[0] = value[0];
        prop.setValues(values);
        prop.update(slot, null);
    }

    /**
     * The cast truncates toward zero, so -1.7 becomes -1 and 2.9 becomes 2.
     */
    private void writeIntArray(final int slot, final IntArrayProperty prop, final float[] value) {
        final int[] value_arr = new int[1];
        value_arr[0] = (int) value[0];
        prop.setValues(value_arr);
        prop.update(slot, null);
    }

    private void writeMatrix2D(final int slot, final Matrix2DProperty prop, final float[] value) {
        final float[][] value_arr = new float[1][];
        value_arr[0] = value;
        prop.setValues(value_arr);
        prop.update(slot, null);
    }

    private void writeStringArray(final int slot, final StringArrayProperty prop, final String value) {
        final String[] value_arr = new String[1];
        value_arr[0] = value;
        prop.setValues(value_arr);
        prop.update(slot, null);
    }

    private void writeMatrix(final int slot, final MatrixProperty prop, final float[] value) {
        final float[][] value_arr = new float[1][];
        value_arr[0] = value;
        prop.setValues(value_arr);
        prop.update(slot, null);
    }

    private void writeTexture(final int slot, final TextureProperty prop, final float[] value) {
        final float[][] value_arr = new float[1][];
        value_arr[0] = value;
        prop.setValues(value_arr);
        prop.update(slot, null);
    }

    private void writeBoolValue(final int slot, final BoolProperty prop, final float[] value) {
        // Any nonzero transformed value counts as true; with offset 1, an input of 0 still gives
        // true.
        prop.value = value[0] != 0.0f;
        prop.update(slot, null);
    }

    private void writeFloatArrayValue(final int slot, final FloatArrayValue prop, final float[] value) {
        prop.setValues(value);
        prop.update(slot, null);
    }

    private void writeAngle(final int slot, final AngleProperty prop, final float[] value) {
        prop.value = value[0];
        prop.update(slot, null);
    }

    private void writeInt(final int slot, final IntProperty prop, final float[] value) {
        // Same truncation toward zero as writeIntArray.
        prop.value = (int) value[0];
        prop.update(slot, null);
    }

    private void writeVec4Prop(final int slot, final Vec4Property prop, final float[] value) {
        prop.setValues(value);
        prop.update(slot, null);
    }

    private void writeStringValue(final int slot, final StringProperty prop, final String value) {
        prop.value = value;
        prop.update(slot, null);
    }

    private void writeFloatValueProp(final int slot, final FloatProperty prop, final float[] value) {
        prop.value = value[0];
        prop.update(slot, null);
    }

    private void writeFloatsProp(final int slot, final FloatsProperty prop, final float[] value) {
        prop.setValues(value);
        prop.update(slot, null);
    }

    private void writeVec3Prop(final int slot, final Vec3Property prop, final float[] values) {
        prop.setValues(values);
        prop.update(slot, null);
    }

    /**
     * A string input goes only to the string outputs, once text output is on.
     */
    private void writeStringEmpty(final int slot, final String value) {
        this.writeString(slot, value);
    }

    /**
     * Narrowed to float first, so any precision beyond float is lost.
     */
    private void writeDouble(final int n, final double d) {
        this.writeScalarValue(n, (float)d, true);
    }

    private void writeVec2Value(final int slot, final float[] value_arr) {
        this.writeVec2(slot, value_arr);
    }

    /**
     * Each row passes through transformXY.
     */
    private void writeMatrixSources(final int slot, final MatrixSource[] sources) {
        final float[][] values = new float[sources.length][];
        for (int i = 0; i < sources.length; ++i) {
            values[i] = sources[i].getValues();
        }
        this.writeVec2Rows(slot, values);
    }

    private void writeVec3Value(final int slot, final float[] value_arr) {
        this.writeVec3(slot, value_arr);
    }

    /**
     * Each row passes through transformXYZ.
     */
    private void writeVec3Sources(final int slot, final Vec3Source[] sources) {
        final float[][] values = new float[sources.length][];
        for (int i = 0; i < sources.length; ++i) {
            values[i] = sources[i].getValues();
        }
        this.writeVec3Rows(slot, values);
    }
}
