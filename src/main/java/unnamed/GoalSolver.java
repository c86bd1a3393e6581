package unnamed;

import java.util.ArrayList;

public class GoalSolver {
    ArrayList<SolverVariable> rows = new ArrayList<SolverVariable>();

    /**
     * Resets every variable from index 1 up to a one-hot vector at its strength level; strength 2
     * gives [0,0,1,0,0,0]. strength must be 0 to 5. Error variables become the initial rows.
     */
    private void collectErrors(EquationSystem system) {
        rows.clear();
        for (int i = 1; i < system.variableCount; i++) {
            SolverVariable variable = system.cache.variables[i];
            for (int j = 0; j < 6; j++) {
                variable.strengths[j] = 0;
            }
            variable.strengths[variable.strength] = 1;
            if (variable.restriction == SolverVariable.Restriction.ERROR)
                rows.add(variable);
        }
    }

    /**
     * Scans each row from level 5 down. A positive entry above the current column clears the
     * candidate. A negative entry picks a row only while no candidate is held. Returns null when
     * nothing qualifies.
     */
    SolverVariable findPivot() {

        int column = 0;
        SolverVariable pivotCandidate = null;
        int count = rows.size();
        for (int i = 0; i < count; i++) {
            SolverVariable current = rows.get(i);
            for (int j = 5; j >= 0; j--) {
                float value = current.strengths[j];
                if (pivotCandidate == null && value < 0) {
                    if (j >= column) {
                        column = j;
                        pivotCandidate = current;
                    }
                }
                if (value > 0) {
                    if (j > column) {
                        column = j;
                        pivotCandidate = null;
                    }
                }
            }
        }
        return pivotCandidate;
    }

    /**
     * Adds each error row's vector, scaled by the coefficient, into every variable of its defining
     * row, then resets that row. count is read once, so rows appended here are not expanded in
     * this pass.
     */
    void propagate(EquationSystem system) {
        collectErrors(system);
        int count = rows.size();
        for (int i = 0; i < count; i++) {
            SolverVariable parent = rows.get(i);
            if (parent.definitionId == -1)
                continue;
            SolverRow rowMinimized = system.getRow(parent.definitionId).terms;
            int size = rowMinimized.size;
            for (int k = 0; k < size; k++) {
                SolverVariable target = rowMinimized.getVariable(k);
                if (target == null)
                    continue;
                float amount = rowMinimized.getValueAt(k);
                for (int l = 0; l < 6; l++) {
                    target.strengths[l] += parent.strengths[l] * amount;
                }
                // contains is a linear scan, so each variable is appended at most once.
                if (!rows.contains(target))
                    rows.add(target);
            }
            parent.reset();
        }
    }

    @Override
    public String toString() {
        int count = rows.size();
        String result = "Goal: ";
        for (int i = 0; i < count; i++) {
            result = result + rows.get(i).strengthsToString();
        }
        return result;
    }
}
