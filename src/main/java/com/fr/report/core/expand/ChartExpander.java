/*
 * Turns one chart block of a poly sheet into a result block. The constructor builds a fresh
 * calculator with the parameters as a name space and, when a template is given, its table data
 * source as an attribute. executeBlock copies the block without its chart collection into a new
 * result block, works out the formulas of a copy of that collection with the calculator, and sets
 * the chart painter this yields on the result.
 */
package com.fr.report.core.expand;

import com.fr.base.FRContext;
import com.fr.chart.ChartCollection;
import com.fr.chart.ChartHyperlink;
import com.fr.report.ResultPolyBlock;
import com.fr.report.TemplateReport;
import com.fr.report.core.A.PolySheetExecuter;
import com.fr.report.poly.AnalyChartBlock;
import com.fr.report.poly.PageChartBlock;
import com.fr.report.poly.PolyChartBlock;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.data.TableDataSource;

import java.util.Map;

/**
 * The executer of a chart block of a poly sheet: the formulas of its chart are worked out with
 * the parameters, and the chart painted into the result block.
 */
public class ChartExpander extends AbstractExpander {

    private TemplateReport templateReport;
    private PolyChartBlock block;
    private PolySheetExecuter provider;

    public ChartExpander(TemplateReport templateReport, PolyChartBlock block, Map parameters, PolySheetExecuter provider) {
        super(parameters);
        this.templateReport = templateReport;
        this.block = block;
        this.provider = provider;
        this.calculator = Calculator.createCalculator();
        // The name space is made from the parameters as the superclass holds them, so formulas in
        // the chart can resolve parameter names.
        calculator.pushNameSpace(ParameterMapNameSpace.create(this.parameters));
        if (templateReport != null) {
            // Set only when a template is given; without one, formulas get no table data source
            // from this calculator.
            calculator.setAttribute(TableDataSource.class, templateReport.getTableDataSource());
        }
    }

    public ResultPolyBlock executeBlock(int type) {
        // Type 3 gives an analysis chart block; any other type gives a page chart block.
        ResultChartBlock result = type == 3 ? (ResultChartBlock) new AnalyChartBlock() : new PageChartBlock();
        try {
            block.cloneWidthoutCC(result);
            // The collection is cloned so dealFormula changes the copy and not the template
            // block's own collection.
            ChartCollection cc = block.getChartCollection() == null ? null
                : (ChartCollection) block.getChartCollection().clone();
            if (cc != null) {
                cc.dealFormula(calculator);
                result.setChartPainter(ChartHyperlink.dealWithChartData(calculator, cc,
                    block.getBounds().width.toPixI(96), block.getBounds().height.toPixI(96)));
            }
        } catch (CloneNotSupportedException e) {
            // A failed clone is logged, and the result is returned as copied so far, with no chart
            // painter.
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            // Runs on success and on failure alike.
            afterExecute();
        }
        return result;
    }
}
