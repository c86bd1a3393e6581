package unnamed;

import java.util.Arrays;

/**
 * Sparse row of coefficients kept as a singly linked list inside parallel arrays. Nodes are
 * ordered by ascending variable id. Slots freed by remove are marked with id -1 and reused later.
 */
public class SolverRow {
    int size = 0;
    private int capacity = 8;
    private SolverVariable lastVariable = null;
    private int[] variableIds = new int[capacity];
    private int[] nextIndices = new int[capacity];
    private float[] values = new float[capacity];
    /**
     * head == -1 means the row is empty. Until wrapped is set, tail is the last array slot handed
     * out.
     */
    private int head = -1;
    private int tail = -1;
    /**
     * Set once the arrays have filled up. From then on, new entries go into freed slots rather
     * than tail + 1.
     */
    private boolean wrapped = false;
    private final Constraint owner;
    private final VariableTable variables;

    SolverRow(Constraint owner, VariableTable variables) {
        this.owner = owner;
        this.variables = variables;
    }

    /**
     * Returns the variable at the 0-based list position, or null past the end. Every walk stops
     * after size nodes as well as at -1.
     */
    final SolverVariable getVariable(int position) {
        int node = head;
        int count = 0;
        while (node != -1 && count < size) {
            if (count == position) {
                return variables.items[variableIds[node]];
            }
            node = nextIndices[node];
            count++;
        }
        return null;
    }

    void negate() {
        int node = head;
        int count = 0;
        while (node != -1 && count < size) {
            values[node] *= -1;
            node = nextIndices[node];
            count++;
        }
    }

    void divide(float divisor) {
        int node = head;
        int count = 0;
        while (node != -1 && count < size) {
            values[node] /= divisor;
            node = nextIndices[node];
            count++;
        }
    }

    void applyTo(Constraint target) {
        int node = head;
        int count = 0;
        while (node != -1 && count < size) {
            SolverVariable variable = variables.items[variableIds[node]];
            variable.addToRow(target);
            node = nextIndices[node];
            count++;
        }
    }

    /**
     * Replaces source's variable with source's definition, scaled by its coefficient here.
     * Example: with 3·x in this row and x = 2·y + 1, the 3·x becomes 6·y and 3 is added to
     * target.constant.
     */
    void substitute(Constraint target, Constraint source) {
        int node = head;
        int count = 0;
        while (node != -1 && count < size) {
            int nodeId = variableIds[node];
            if (nodeId == source.variable.id) {
                float amount = values[node];
                remove(source.variable);
                SolverRow definition = source.definition;
                int definitionNode = definition.head;
                int definitionCount = 0;
                while (definitionNode != -1 && definitionCount < definition.size) {
                    add(variables.items[definition.variableIds[definitionNode]], definition.values[definitionNode] * amount);
                    definitionNode = definition.nextIndices[definitionNode];
                    definitionCount++;
                }
                target.constant += source.constant * amount;
                source.variable.removeFromRow(target);
                // add and remove relink the list, so the walk restarts from head.
                node = head;
                count = 0;
            } else {
                node = nextIndices[node];
                count++;
            }
        }
    }

    /**
     * Same as substitute, but for every variable whose index is not -1, using
     * constraints[variable.index]. A simple constraint contributes only its constant.
     */
    void substituteAll(Constraint target, Constraint[] constraints) {
        int node = head;
        int count = 0;
        while (node != -1 && count < size) {
            SolverVariable variable = variables.items[variableIds[node]];
            if (variable.index != -1) {
                float amount = values[node];
                remove(variable);
                Constraint constraint = constraints[variable.index];
                if (!constraint.isSimple) {
                    SolverRow definition = constraint.definition;
                    int definitionNode = definition.head;
                    int definitionCount = 0;
                    while (definitionNode != -1 && definitionCount < definition.size) {
                        add(variables.items[definition.variableIds[definitionNode]], definition.values[definitionNode] * amount);
                        definitionNode = definition.nextIndices[definitionNode];
                        definitionCount++;
                    }
                }
                target.constant += constraint.constant * amount;
                constraint.variable.removeFromRow(target);
                node = head;
                count = 0;
            } else {
                node = nextIndices[node];
                count++;
            }
        }
    }

    final boolean hasVariable(SolverVariable variable) {
        if (head == -1) {
            return false;
        }
        int node = head;
        int count = 0;
        while (node != -1 && count < size) {
            if (variableIds[node] == variable.id) {
                return true;
            }
            node = nextIndices[node];
            count++;
        }
        return false;
    }

    /**
     * Adds value to the variable's coefficient and inserts new entries in id order. A zero value
     * is ignored. A sum that reaches zero drops the entry and detaches the variable from owner.
     */
    public final void add(SolverVariable variable, float value) {
        if (value == 0) {
            return;
        }
        // An empty row always starts at slot 0.
        if (head == -1) {
            head = 0;
            values[head] = value;
            variableIds[head] = variable.id;
            nextIndices[head] = -1;
            size++;
            if (!wrapped) {
                tail++;
            }
        } else {
            int node = head;
            int count = 0;
            int previousNode = -1;
            while (node != -1 && count < size) {
                int nodeId = variableIds[node];
                if (nodeId == variable.id) {
                    values[node] += value;
                    if (values[node] == 0) {
                        if (node == head) {
                            head = nextIndices[node];
                        } else {
                            nextIndices[previousNode] = nextIndices[node];
                        }
                        variables.items[nodeId].removeFromRow(owner);
                        if (wrapped) {
                            tail = node;
                        }
                        size--;
                    }
                    return;
                } else {
                    // previousNode ends as the last node with a smaller id, so the new node keeps
                    // the list ascending.
                    if (variableIds[node] < variable.id) {
                        previousNode = node;
                    }
                    node = nextIndices[node];
                    count++;
                }
            }
            // Slot choice: the one after tail. Once wrapped, tail is reused if it was freed;
            // otherwise any slot with id -1 is searched for.
            int insertIndex = tail + 1;
            if (wrapped) {
                if (variableIds[tail] == -1) {
                    insertIndex = tail;
                } else {
                    insertIndex = variableIds.length;
                }
            }
            if (insertIndex >= variableIds.length && size < variableIds.length) {
                for (int j = 0; j < variableIds.length; j++) {
                    if (variableIds[j] == -1) {
                        insertIndex = j;
                        break;
                    }
                }
            }
            // No free slot, so capacity doubles and the new entry goes at the old length. Example:
            // 8 full slots become 16, the entry lands in slot 8, and tail ends at 8.
            if (insertIndex >= variableIds.length) {
                insertIndex = variableIds.length;
                capacity *= 2;
                wrapped = false;
                tail = insertIndex - 1;
                values = Arrays.copyOf(values, capacity);
                variableIds = Arrays.copyOf(variableIds, capacity);
                nextIndices = Arrays.copyOf(nextIndices, capacity);
            }
            variableIds[insertIndex] = variable.id;
            values[insertIndex] = value;
            if (previousNode != -1) {
                nextIndices[insertIndex] = nextIndices[previousNode];
                nextIndices[previousNode] = insertIndex;
            } else {
                nextIndices[insertIndex] = head;
                head = insertIndex;
            }
            size++;
            if (!wrapped) {
                tail++;
            }
            if (tail >= variableIds.length) {
                wrapped = true;
                tail = variableIds.length - 1;
            }
        }
    }

    /**
     * Coefficient at the list position, or 0 past the end.
     */
    final float getValueAt(int position) {
        int node = head;
        int count = 0;
        while (node != -1 && count < size) {
            if (count == position) {
                return values[node];
            }
            node = nextIndices[node];
            count++;
        }
        return 0;
    }

    /**
     * Coefficients within ±0.001 are set to zero in place. The first unrestricted variable with a
     * negative coefficient is returned at once. Otherwise the first unrestricted one with a
     * nonzero coefficient wins, then the lowest-weight restricted negative one. Returns null if
     * none qualifies.
     */
    SolverVariable pickPivot() {
        SolverVariable bestPivot = null;
        SolverVariable bestVar = null;
        int node = head;
        int count = 0;
        while (node != -1 && count < size) {
            float value = values[node];
            if (value < 0) {
                if (value > -0.001f) {
                    values[node] = 0;
                    value = 0;
                }
            } else if (value < 0.001f) {
                values[node] = 0;
                value = 0;
            }
            if (value != 0) {
                SolverVariable variable = variables.items[variableIds[node]];
                if (variable.restriction == SolverVariable.Restriction.UNRESTRICTED) {
                    if (value < 0) {
                        return variable;
                    }
                    if (bestVar == null) {
                        bestVar = variable;
                    }
                } else if ((value < 0) && (bestPivot == null || variable.weight < bestPivot.weight)) {
                    bestPivot = variable;
                }
            }
            node = nextIndices[node];
            count++;
        }
        return bestVar != null ? bestVar : bestPivot;
    }

    /**
     * Only the indices are reset; the old array contents stay until they are overwritten.
     */
    public final void clear() {
        head = -1;
        tail = -1;
        wrapped = false;
        size = 0;
    }

    public final float get(SolverVariable variable) {
        int node = head;
        int count = 0;
        while (node != -1 && count < size) {
            if (variableIds[node] == variable.id) {
                return values[node];
            }
            node = nextIndices[node];
            count++;
        }
        return 0;
    }

    /**
     * Sets rather than adds the coefficient. Zero removes the entry; an existing entry is
     * overwritten in place.
     */
    public final void put(SolverVariable variable, float value) {
        if (value == 0) {
            remove(variable);
        } else {
            if (head == -1) {
                head = 0;
                values[head] = value;
                variableIds[head] = variable.id;
                nextIndices[head] = -1;
                size++;
                if (!wrapped) {
                    tail++;
                }
            } else {
                int node = head;
                int count = 0;
                int previousNode = -1;
                while (node != -1 && count < size) {
                    if (variableIds[node] == variable.id) {
                        values[node] = value;
                        return;
                    }
                    if (variableIds[node] < variable.id) {
                        previousNode = node;
                    }
                    node = nextIndices[node];
                    count++;
                }
                int insertIndex = tail + 1;
                if (wrapped) {
                    if (variableIds[tail] == -1) {
                        insertIndex = tail;
                    } else {
                        insertIndex = variableIds.length;
                    }
                }
                if (insertIndex >= variableIds.length && size < variableIds.length) {
                    for (int j = 0; j < variableIds.length; j++) {
                        if (variableIds[j] == -1) {
                            insertIndex = j;
                            break;
                        }
                    }
                }
                if (insertIndex >= variableIds.length) {
                    insertIndex = variableIds.length;
                    capacity *= 2;
                    wrapped = false;
                    tail = insertIndex - 1;
                    values = Arrays.copyOf(values, capacity);
                    variableIds = Arrays.copyOf(variableIds, capacity);
                    nextIndices = Arrays.copyOf(nextIndices, capacity);
                }
                variableIds[insertIndex] = variable.id;
                values[insertIndex] = value;
                if (previousNode != -1) {
                    nextIndices[insertIndex] = nextIndices[previousNode];
                    nextIndices[previousNode] = insertIndex;
                } else {
                    nextIndices[insertIndex] = head;
                    head = insertIndex;
                }
                size++;
                if (!wrapped) {
                    tail++;
                }
                // Unlike add, wrapped here is set when size reaches the array length.
                if (size >= variableIds.length) {
                    wrapped = true;
                }
            }
        }
    }

    /**
     * Returns the removed coefficient, or 0 if the variable is absent. The slot is marked -1, and
     * once wrapped, tail points at it so the next insert reuses it.
     */
    public final float remove(SolverVariable variable) {
        if (lastVariable == variable) {
            lastVariable = null;
        }
        if (head == -1) {
            return 0;
        }
        int node = head;
        int count = 0;
        int previousNode = -1;
        while (node != -1 && count < size) {
            int nodeId = variableIds[node];
            if (nodeId == variable.id) {
                if (node == head) {
                    head = nextIndices[node];
                } else {
                    nextIndices[previousNode] = nextIndices[node];
                }
                variables.items[nodeId].removeFromRow(owner);
                size--;
                variableIds[node] = -1;
                if (wrapped) {
                    tail = node;
                }
                return values[node];
            }
            previousNode = node;
            node = nextIndices[node];
            count++;
        }
        return 0;
    }

    /**
     * One " -> value : variable" segment per entry, in list order.
     */
    @Override
    public String toString() {
        String result = "";
        int node = head;
        int count = 0;
        while (node != -1 && count < size) {
            result += " -> ";
            result += values[node] + " : ";
            result += variables.items[variableIds[node]];
            node = nextIndices[node];
            count++;
        }
        return result;
    }
} // end class SolverRow
