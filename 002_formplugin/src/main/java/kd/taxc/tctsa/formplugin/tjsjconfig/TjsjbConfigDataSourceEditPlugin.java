/*
 * Drives a modal editor for a rule's data sources. Each grid row names a custom data source field
 * (tableid, fieldid) and stores that field's filter as serialized JSON plus a readable filter
 * string. Opening restores the rows from custom params. Selecting a row first writes the filter
 * grid's state back to the previously selected row, then loads the new row's filter. A table
 * picker form fills a row through a close callback. Operator buttons and an add-to-formula column
 * build a compound formula. Submit returns the formula or single source, the recheck flag and the
 * cached row JSON to the parent. Page-cache keys hold the selected row index, the serialized rows
 * and per-row "added" markers.
 */
package kd.taxc.tctsa.formplugin.tjsjconfig;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.botp.FormulaEditHelper;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SelectRowsEvent;
import kd.bos.form.control.events.SelectRowsEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.orm.query.QFilter;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserService;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.StringUtil;

/**
 * Acts as its own listener for grid cell clicks, row selection, operator button clicks and
 * filter-grid F7 selection; initialize wires these and registerListener wires the submit and
 * cancel buttons.
 */
public class TjsjbConfigDataSourceEditPlugin extends AbstractFormPlugin implements CellClickListener,
		BeforeFilterF7SelectListener, SelectRowsEventListener, RowClickEventListener {

	private static final String ENTRYENTITY = "entryentity";
	private static final String OPERATIONCOLUMNAP = "operationcolumnap";
	/**
	 * Key of the filter grid whose condition is edited for the selected row and serialized into
	 * that row's filterjsond.
	 */
	private static final String Key_filtergridap = "filtergridap";
	/**
	 * Page-cache key holding the selected entry row index as a string; getCurrentSubRow and
	 * setValue read it and fall back to row 0 when it is absent.
	 */
	private static final String SUB_ENTRYENTITY_CURRENT_ROW = "subentryentitycurrentrow";
	/**
	 * Clicking this column appends the row's source and filter text to the formula and marks the
	 * row as added; OPERATIONCOLUMNAP instead opens the table picker.
	 */
	private static String OPERATIONCOLUMNAP1 = "operationcolumnap1";
	private static final String NAME = "name";
	//提交按钮
	private static final String BTN_SUBMIT = "btn_submit";
	//关闭按钮
	private static final String BTN_CANCEL = "btn_cancel";
	//复合运算公式
	private static final String FORMULAR_FIELD = "largetextfield";
	//交互缓存数据计算公式缓存数据
	private static final String DATASOUCE_JSON = "datasoucejson";
	//每行数据缓存状态前缀
	private static final String DATASOURCE_PREF = "datasouce_";
	//运算符号
	private static final Map<String, String> operationCharacter = new HashMap<String, String>() {
		{
			// Maps each operator button key to the text inserted into the formula; initialize also
			// uses every key here as a control key, so each needs a matching button on the form
			// because the cast result is used without a null check.
			put("plus", "+");
			put("subtract", "-");
			put("multiple", "*");
			put("divide", "/");
			put("equal", "==");
			put("less", "<");
			put("lessequal", "<=");
			put("leftparentheses", "(");
			put("greater", ">");
			put("greaterequal", ">=");
			put("squarebrackets", "<>");
			put("rightparentheses", ")");
			put("or", "||");
			put("clr", "CLR"); //清除 自定义
			put("constant", "constant"); //常量 自定义

		}
	};

	/**
	 * Registers listeners once the controls exist; the entry grid listeners are skipped when the
	 * form has no entryentity control.
	 */
	@Override
	public void initialize() {
		//监听数据过滤
		FilterGrid filterGrid = (FilterGrid) this.getControl(Key_filtergridap);
		filterGrid.addBeforeF7SelectListener(this);
		//监听运算符号
		Button btn = null;
		// Keys are lower-cased before lookup, so a button key such as "lessequal" must match the
		// lower-case control key.
		for (Iterator<Map.Entry<String, String>> i = operationCharacter.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry entry = i.next();
			String key = entry.getKey().toString().toLowerCase();
			btn = (Button) this.getControl(key);
			btn.addClickListener(this);
		}

		EntryGrid entry = (EntryGrid) getView().getControl(ENTRYENTITY);
		if (null != entry) {
			entry.addCellClickListener(this);
			entry.addSelectRowsListener(this);
			entry.addRowClickListener(this);
		}
	}

	@Override
	public void registerListener(EventObject e) {
		this.addClickListeners(new String[]{BTN_SUBMIT, BTN_CANCEL});

	}

	/**
	 * Restores state passed by the parent: recheck "0" becomes false and any other value true.
	 * datasourcejson is a JSON map whose "datasoucejson" entry is itself a JSON list of row maps,
	 * the same shape doSaveRule caches and submit returns.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		if (customParams.get("recheck") != null) {
			String isrecheck = customParams.get("recheck").toString();
			String datasourcetext = customParams.get("datasourcetext").toString();
			String datasourcejson = customParams.get("datasourcejson").toString();
			this.getModel().setValue("recheck", !"0".equals(isrecheck));
			this.getModel().setValue(FORMULAR_FIELD, datasourcetext);

			// 预先给数据缓存设置数据
			if (EmptyCheckUtils.isNotEmpty(datasourcejson)) {
				// An empty inner list and a missing inner entry are handled alike: the filter grid
				// is cleared and no rows are rebuilt.
				Map<String, String> map = SerializationUtils.fromJsonString(datasourcejson, Map.class);
				String datsoucesjson = map.get(DATASOUCE_JSON);
				if (EmptyCheckUtils.isEmpty(datsoucesjson)) {
					initFilterGrid();
				} else {
					List<Map<String, String>> list = new ArrayList<>();
					List datasouceMapList = SerializationUtils.fromJsonStringToList(datsoucesjson, Map.class);
					if (EmptyCheckUtils.isNotEmpty(datasouceMapList)) {
						list.addAll(datasouceMapList);
						initDataSourceEntry(list);
					} else {
						initFilterGrid();
					}
				}

			}
		}
		// Runs whether or not params were passed, so the row operation icons follow the recheck
		// checkbox from the start; propertyChanged repeats this when the checkbox changes.
		Boolean recheck = (Boolean) this.getView().getModel().getValue("recheck");
		Map<String, Object> map = new HashMap<>();
		map.put("hasOperateIcon", recheck.booleanValue());
		this.getView().updateControlMetadata(ENTRYENTITY, map);
	}


	/**
	 * Only the first new selected row is used, so selecting several rows at once treats the first
	 * as current.
	 */
	@Override
	public void selectRowsChange(SelectRowsEvent evt) {
		Object source = evt.getSource();
		if (source instanceof EntryGrid) {
			EntryGrid entryGrid = (EntryGrid) source;
			String entryGridKey = entryGrid.getEntryKey();
			List<Integer> newRows = evt.getNewRows();
			if (ENTRYENTITY.equalsIgnoreCase(entryGridKey)) {
				// 保存当前分录筛选信息
				saveCurrentFilterInfo();
				// The order matters: the filter grid still shows the old row's condition, so it
				// must be saved under the old index before the cache is pointed at the new row and
				// the grid is reloaded.
				getPageCache().put(SUB_ENTRYENTITY_CURRENT_ROW, String.valueOf(newRows.get(0)));
				// 显示分录筛选信息
				displayFilterInfo();
			}

		}
	}

	/**
	 * 保存当前分录筛选信息
	 */
	private void saveCurrentFilterInfo() {
		// Writes the filter grid's serialized condition and built filter text into the row held in
		// the page cache. An index past the end, such as row 3 of a 3-row grid, is ignored so a
		// deleted row is not written.
		int row = getCurrentSubRow();
		EntryGrid entryGrid = getView().getControl(ENTRYENTITY);
		DynamicObject[] dynamicObjects = entryGrid.getEntryData().getDataEntitys();
		if (EmptyCheckUtils.isNotEmpty(dynamicObjects)) {

			// For example, row 3 of a 3-row grid fails row + 1 <= 3 and returns without writing.
			if (row + 1 > dynamicObjects.length){
				return;
			}

			DynamicObject current = dynamicObjects[row];
			getModel().setValue("filterjsond", getWhere(), row);
			if (EmptyCheckUtils.isNotEmpty(current.getString("fieldid"))) {
				getModel().setValue("filtertextd", getText(current.getString("fieldid")), row);

			}
		}
	}


	/**
	 * 显示分录筛选信息
	 */
	private void displayFilterInfo() {
		// Loads the cached row into the filter grid. The grid is cleared first, so a row without
		// fieldid ends with an empty filter because setValue does nothing without one.
		int row = getCurrentSubRow();
		EntryGrid entryGrid = getView().getControl(ENTRYENTITY);
		DynamicObject[] dynamicObjects = entryGrid.getEntryData().getDataEntitys();

		if (EmptyCheckUtils.isEmpty(dynamicObjects)) {
			return;
		}
		DynamicObject display = dynamicObjects[row];

		// 清空数据规则过滤组件
		initFilterGrid();
		Map<String, String> map = new HashMap<>(16);
		// setValue expects "filterJson" while the row stores "filterjsond"; the key is renamed
		// here so the saved condition is applied.
		if (EmptyCheckUtils.isNotEmpty(display.get("fieldid"))) {
			map.put("fieldid", display.getString("fieldid"));
		}
		if (EmptyCheckUtils.isNotEmpty(display.get("tableid"))) {
			map.put("tableid", display.getString("tableid"));
			// 显示过滤条件
			getView().setVisible(Boolean.TRUE, new String[]{Key_filtergridap});
		}
		if (EmptyCheckUtils.isNotEmpty(display.get("filterjsond"))) {
			map.put("filterJson", display.getString("filterjsond"));
		}

		// 设置选中分录行数据
		setValue(map);

	}


	/**
	 * 初始化数据源分录数据
	 */
	private void initDataSourceEntry(List<Map<String, String>> datasouceMapList) {
		// Replaces all rows with the given maps in order. Only the first row's source is loaded
		// into the filter grid, and only when it has a tableid, which matches the cached default
		// row 0.
		EntryGrid entryGrid = this.getControl(ENTRYENTITY);
		entryGrid.getModel().deleteEntryData(ENTRYENTITY);
		Map<String, String> firstRowDataDatasourceMap = new HashMap<>(10);
		for (Map<String, String> map : datasouceMapList) {
			//初始化分录
			int i = entryGrid.getModel().createNewEntryRow(ENTRYENTITY);
			// createNewEntryRow returns the new row's index, so 0 marks the first map.
			if (0 == i) {
				if (EmptyCheckUtils.isNotEmpty(map.get("tableid"))) {
					firstRowDataDatasourceMap.put("tableid", map.get("tableid"));
					firstRowDataDatasourceMap.put("fieldid", map.get("fieldid"));
					firstRowDataDatasourceMap.put("filterJson", map.get("filterjsond"));
				}
			}
			entryGrid.getModel().setValue("datasourcetext", map.get("datasourcetext"), i);
			entryGrid.getModel().setValue("tableid", map.get("tableid"), i);
			entryGrid.getModel().setValue("fieldid", map.get("fieldid"), i);
			entryGrid.getModel().setValue("filtertextd", map.get("filtertextd"), i);
			entryGrid.getModel().setValue("filterjsond", map.get("filterjsond"), i);
		}
		// When the first row has no tableid the map stays empty and the filter grid stays hidden.
		if (EmptyCheckUtils.isNotEmpty(firstRowDataDatasourceMap)) {
			// 设置选中分录行数据
			setValue(firstRowDataDatasourceMap);
			// 显示过滤条件
			getView().setVisible(Boolean.TRUE, new String[]{Key_filtergridap});
		}
	}

	/**
	 * Cancels a delete when the grid has exactly one row, so a rule keeps at least one data
	 * source; deletes from larger grids go ahead.
	 */
	@Override
	public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
		if (e.getEntryProp().getName().equals(ENTRYENTITY)) {
			int[] delIndexs = e.getRowIndexs();
			if (EmptyCheckUtils.isEmpty(delIndexs)) {
				return;
			}
			EntryGrid entryGrid = this.getControl(ENTRYENTITY);
			DynamicObject[] exists = entryGrid.getEntryData().getDataEntitys();
			if (exists.length == 1) {
				getView().showTipNotification(ResManager.loadKDString("规则至少需要一条数据源", "TjsjbConfigDataSourceEditPlugin_0", "taxc-tctsa-formplugin", new Object[0]));
				e.setCancel(true);
			}
			super.beforeDeleteRow(e);
		}
	}

	/**
	 * A new row is kept only if the row before it was added to the formula. For example, adding
	 * row index 2 looks up "datasouce_1", which cellClick sets to "0" when row 1 is appended;
	 * without it the new row is removed and a tip is shown.
	 */
	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		// 分录新增一行，删除这行，等待用户处理完已经新增的数据源分录再添加
		if (e.getEntryProp().getName().equals(ENTRYENTITY)) {
			EntryGrid entry = (EntryGrid) getView().getControl(ENTRYENTITY);
			RowDataEntity[] rowDataEntities = e.getRowDataEntities();
			if (rowDataEntities != null && rowDataEntities.length > 0) {
				int rowIndex = rowDataEntities[0].getRowIndex();
				String isadd = getPageCache().get(DATASOURCE_PREF + (rowIndex - 1));
				if (StringUtil.isEmpty(isadd)) {
					getView().getModel().deleteEntryRow(ENTRYENTITY, rowIndex);
					getView().showTipNotification(ResManager.loadKDString("请先添加已维护的数据源", "TjsjbConfigDataSourceEditPlugin_1", "taxc-tctsa-formplugin", new Object[0]));
				}
			}
		}
	}

	/**
	 * 值改变事件
	 * @param e the argument associated with the value changed event
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		// Only the recheck checkbox is handled: its value toggles whether the entry grid shows row
		// operation icons.
		String fieldKey = e.getProperty().getName();
		if (StringUtils.equalsIgnoreCase("recheck", fieldKey)) {
			Boolean recheck = (Boolean) this.getView().getModel().getValue("recheck");
			Map<String, Object> map = new HashMap<>();
			map.put("hasOperateIcon", recheck.booleanValue());
			this.getView().updateControlMetadata(ENTRYENTITY, map);
		}

	}

	@Override
	public void cellClick(CellClickEvent cellClickEvent) {
		String fieldkey = cellClickEvent.getFieldKey();
		int row = cellClickEvent.getRow();
		// The row index is cached before the picker opens, so closedCallBack and setValue write
		// the picked source into this row.
		if (OPERATIONCOLUMNAP.equals(fieldkey)) {
			// 记录一下当前修改的是那条分录
			this.getPageCache().put(SUB_ENTRYENTITY_CURRENT_ROW, row + "");
			// 打开表选择页面
			openPage(row);
		} else if (OPERATIONCOLUMNAP1.equals(fieldkey)) {
			// 保存当前的单据
			saveRule(row);
			// Appends "datasourcetext|filtertextd" of the clicked row to the existing formula
			// text, for example "A.B" and "x=1" give "A.B|x=1" at the end, then moves the cursor
			// to the end of the new text.
			this.getView().getModel().setValue(FORMULAR_FIELD,
					this.getModel().getValue(FORMULAR_FIELD) + "" + this.getModel().getValue("datasourcetext", row)
							+ "|" + this.getModel().getValue("filtertextd", row));
			FormulaEditHelper.setCursorIndex(this.getView(), FORMULAR_FIELD, this.getModel().getValue(FORMULAR_FIELD).toString().length());
			// 删除该数据源，防止数据源的重复添加
			getPageCache().put(DATASOURCE_PREF + row, "0");
		}
	}


	/**
	 * 点击事件
	 *
	 * @param evt
	 */
	@Override
	public void click(EventObject evt) {
		// Handles submit, cancel and operator buttons; any other key with no entry in
		// operationCharacter is ignored.
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		//确定事件
		if (BTN_SUBMIT.equals(key)) {
			Map<String, Object> returnData = new HashMap<>();
			Boolean recheck = (Boolean) this.getView().getModel().getValue("recheck");
			// With recheck on, the compound formula is returned and must not be empty. Otherwise
			// the model's datasourcetext and filtertextd values are joined with "|". In both
			// branches the current row is saved first so the cached JSON includes its latest
			// filter.
			if (recheck) {
				saveRule(getCurrentSubRow());
				if (null == this.getModel().getValue(FORMULAR_FIELD) || StringUtil.isEmpty(this.getModel().getValue(FORMULAR_FIELD).toString())) {
					this.getView().showTipNotification(ResManager.loadKDString("复合运算公式不能为空，请将对应的数据源添加到公式中去。", "TjsjbConfigDataSourceEditPlugin_2", "taxc-tctsa-formplugin", new Object[0]));
					return;
				}
				returnData.put("datasourcetext", this.getModel().getValue(FORMULAR_FIELD));
				returnData.put("recheck", "1");
				returnData.put("datasourcejson", getPageCache().get(DATASOUCE_JSON));
			} else {
				this.saveRule(getCurrentSubRow());
				returnData.put("datasourcetext", this.getModel().getValue("datasourcetext") + "|" + this.getModel().getValue("filtertextd"));
				returnData.put("recheck", "0");
				returnData.put("datasourcejson", getPageCache().get(DATASOUCE_JSON));
			}
			this.getView().setReturnData(returnData);
			// Data is set on the view and also pushed to the parent before closing.
			this.getView().returnDataToParent(returnData);
			this.getView().close();
		} else if (BTN_CANCEL.equals(key)) {
			this.getView().close();
		} else if (null != operationCharacter.get(key)) {
			operation(key, FORMULAR_FIELD);
		}
	}

	@Override
	public void cellDoubleClick(CellClickEvent cellClickEvent) {

	}

	/**
	 * 保存规则
	 */
	private void saveRule(Integer row) {
		// Saves the filter grid into the given row, then re-serializes every row into the page
		// cache.
		if (EmptyCheckUtils.isEmpty(row)){
			return;
		}
		// 保存当前分录筛选信息
		saveCurrentFilterInfo(row);
		// 保存规则
		doSaveRule();
	}

	/**
	 * 保存规则
	 */
	private void doSaveRule() {
		// Wraps the row list JSON in a map under "datasoucejson", so the cached value has the same
		// nested shape afterCreateNewData parses; with no rows the inner value is null.
		String dataSourceInfoJosn = getCurrentDataSourceInfo();
		Map<String, String> ruleMap = new HashMap<>();
		ruleMap.put(DATASOUCE_JSON, dataSourceInfoJosn);
		getPageCache().put(DATASOUCE_JSON, SerializationUtils.toJsonString(ruleMap));

	}


	/**
	 * 获取当前选中规则的数据源信息
	 *
	 * @return
	 */
	private String getCurrentDataSourceInfo() {
		// Collects the five stored fields of every entry row, in grid order, as string maps and
		// returns them as one JSON list, or null when the grid has no rows.
		EntryGrid entryGrid = getView().getControl(ENTRYENTITY);
		DynamicObject[] dynamicObjects = entryGrid.getEntryData().getDataEntitys();
		if (EmptyCheckUtils.isEmpty(dynamicObjects)) {
			return null;
		}

		List<Map<String, String>> dataSourceMapList = new ArrayList<>(dynamicObjects.length);
		for (DynamicObject dynamicObject : dynamicObjects) {
			Map<String, String> map = new HashMap<>(16);
			map.put("datasourcetext", dynamicObject.getString("datasourcetext"));
			map.put("tableid", dynamicObject.getString("tableid"));
			map.put("fieldid", dynamicObject.getString("fieldid"));
			map.put("filtertextd", dynamicObject.getString("filtertextd"));
			map.put("filterjsond", dynamicObject.getString("filterjsond"));
			dataSourceMapList.add(map);
		}
		return SerializationUtils.toJsonString(dataSourceMapList);


	}

	/**
	 * 运算按钮
	 */
	private void operation(String key, String formulaText) {
		// "clr" empties the formula and puts the cursor at 0. "constant" inserts nothing. Any
		// other key inserts its symbol at the cursor, for example key "lessequal" inserts "<=".
		String character = operationCharacter.get(key);
		if (character.equalsIgnoreCase("clr")) {
			this.getModel().setValue(formulaText, "");
			FormulaEditHelper.setCursorIndex(this.getView(), formulaText, 0);
		} else if ("backspace".equalsIgnoreCase(character)) {
			FormulaEditHelper.backSpaceExpression(this.getView(), key, formulaText);
		} else if (!"constant".equalsIgnoreCase(character)) {
			FormulaEditHelper.insertExpression(this.getView(), key, formulaText, character);
		}
	}

	/**
	 * 打开表选择页面
	 */
	private void openPage(int row) {
		// Opens the table picker as a 960x580 modal. The callback id "save_<row>" carries the row,
		// but closedCallBack only checks the "save" prefix and takes the row from the page cache.
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("tpo_table_show");
		Map<String, Object> customParams = new HashMap<>(4);
		customParams.put("ismergerows", false);
		customParams.put("istjsjqs", "1");
		customParams.put("ele", "1");
		parameter.setCustomParams(customParams);
		StyleCss sc = new StyleCss();
		sc.setHeight("580px");
		sc.setWidth("960px");
		parameter.getOpenStyle().setInlineStyleCss(sc);
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setCloseCallBack(new CloseCallBack(this, "save_" + row));
		getView().showForm(parameter);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent event) {
		// The returned map supplies tableid and fieldid. If tableid equals the model's current
		// tableid, the grid's present condition is captured as filterJson so setValue re-applies
		// it after initFilterCondition clears the grid; a different table starts with an empty
		// filter.
		if (event.getActionId().startsWith("save")) {
			Map<String, String> map = (Map<String, String>) event.getReturnData();
			if (null != map) {
				if (map.get("tableid").equalsIgnoreCase(String.valueOf(this.getModel().getValue("tableid")))) {
					map.put("filterJson", getWhere());
					map.put("filterText", getText(map.get("fieldid")));
				}
				// 显示过滤条件
				getView().setVisible(Boolean.TRUE, new String[]{Key_filtergridap});

				setValue(map);
			}
		}
	}


	/**
	 * Serializes the filter grid's current condition to JSON through a DynamicFormModel domain
	 * binder; setDataFilter reverses this.
	 */
	private String getWhere() {
		FilterGrid filterGrid = (FilterGrid) this.getControl(Key_filtergridap);
		FilterCondition filterCondition = filterGrid.getFilterGridState().getFilterCondition();
		String modelType = "DynamicFormModel";
		DomainModelBinder binder = new DomainModelBinder(DomainModelType.getDomainModelType(modelType, false));
		DcJsonSerializer ser = new DcJsonSerializer(binder);
		Map<String, Object> filterConditionMap = ser.serializeToMap(filterCondition, null);
		return SerializationUtils.toJsonString(filterConditionMap);
	}


	/**
	 * Turns the grid condition into the filter string built by FilterBuilder for the source's
	 * entity. It returns null when fieldid is empty or no data source entry has that id; a
	 * non-numeric fieldid makes Long.parseLong throw.
	 */
	private String getText(String fieldid) {
		if (EmptyCheckUtils.isEmpty(fieldid)) {
			return null;
		}
		FilterGrid filterGrid = (FilterGrid) this.getControl(Key_filtergridap);
		FilterCondition filterCondition = filterGrid.getFilterGridState().getFilterCondition();
		QFilter q1 = new QFilter("entryentity.id", "=", Long.parseLong(fieldid));
		QFilter[] filters = new QFilter[]{q1};
		DynamicObject d = QueryServiceHelper.queryOne("tctb_custom_datasource",
				"id,bizname,name,subname,ischild,entryentity.id,entryentity.bizsubname", filters);
		if (null != d) {
			String subname = d.getString("subname");
			String ischild = d.getString("ischild");
			String entity = d.getString("name");
			// When ischild is "false" and subname is set, the sub entity is the filter target;
			// otherwise name is used. initFilterCondition and handlerFilterColumns pick the entity
			// the same way.
			if (ischild.equals("false") && StringUtils.isNotEmpty(subname)) {
				entity = subname;
			}
			MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
			// 通过获取的filtercondition以及entity,构建filter的filterObject, 以及
			// valueParam
			FilterBuilder filterBuilder = new FilterBuilder(type, filterCondition);
			// The builder is given user and time services before buildFilter runs, then the built
			// filter string is read.
			filterBuilder.setUserService(new UserService());
			filterBuilder.setTimeService(new TimeService());
			filterBuilder.buildFilter(false);
			return filterBuilder.getFilterObject().getFilter();
		}
		return null;
	}

	/**
	 * Looks up the data source entry by fieldid and writes it into the cached row (default 0). The
	 * row's text becomes "bizname.bizsubname", for example "Sales" and "Amount" give
	 * "Sales.Amount". The filter grid is then rebuilt for that source.
	 */
	private void setValue(Map<String, String> map) {
		if (null != map && null != map.get("fieldid")) {
			QFilter q1 = new QFilter("entryentity.id", "=", Long.valueOf(map.get("fieldid")));
			QFilter[] filters = new QFilter[]{q1};
			DynamicObject d = QueryServiceHelper.queryOne("tctb_custom_datasource",
					"id,bizname,name,subname,ischild,entryentity.id,entryentity.bizsubname", filters);
			if (null != d) {
				String id = d.getString("id");
				String bizname = d.getString("bizname");
				String entryentity_id = d.getString("entryentity.id");
				String entryentity_bizsubname = d.getString("entryentity.bizsubname");
				// A missing cache entry counts as row 0.
				Integer datasoucerow = Integer.parseInt(getPageCache().get(SUB_ENTRYENTITY_CURRENT_ROW) == null ? "0" : getPageCache().get(SUB_ENTRYENTITY_CURRENT_ROW));
				this.getModel().setValue("datasourcetext", bizname + "." + entryentity_bizsubname, datasoucerow);
				String tableid = map.get("tableid");
				String name = d.getString("name");
				String subname = d.getString("subname");
				String ischild = d.getString("ischild");
				// 初始化过滤实体字段
				initFilterCondition(id, ischild, name, subname);
				// 设置过滤条件
				if (id.equals(tableid)) {
					// The saved filter is applied only when the map's tableid matches the
					// looked-up source id, so a condition saved for another table is not loaded
					// into these columns.
					String dataFilter = map.get("filterJson");
					if (!StringUtils.isEmpty(dataFilter)) {
						setDataFilter(dataFilter);
					}
				}
				// tableid and fieldid are written after the filter work, so closedCallBack's
				// comparison with the model's tableid sees the previous value.
				this.getModel().setValue("tableid", id, datasoucerow);
				this.getModel().setValue("fieldid", entryentity_id, datasoucerow);

			}
		}
	}

	/**
	 * Deserializes filter JSON back to a FilterCondition; the serializer must know both
	 * FilterCondition and SimpleFilterRow to rebuild the rows.
	 */
	private void setDataFilter(String dataFilter) {
		Map<String, Object> filterConditionMap = SerializationUtils.fromJsonString(dataFilter, Map.class);
		List<IDataEntityType> dts = new ArrayList<>();
		dts.add(OrmUtils.getDataEntityType(FilterCondition.class));
		dts.add(OrmUtils.getDataEntityType(SimpleFilterRow.class));
		DcJsonSerializer ser = new DcJsonSerializer(dts);
		FilterCondition filterCondition = (FilterCondition) ser.deserializeFromMap(filterConditionMap, null);
		FilterGrid filterGrid = (FilterGrid) this.getControl(Key_filtergridap);
		filterGrid.SetValue(filterCondition);
	}

	/**
	 * Rebuilds the filter grid for one data source. It clears the existing rows, limits the
	 * columns to fields whose wherestate is "1", sets the target entity, then pushes the emptied
	 * condition and refreshes the control.
	 */
	private void initFilterCondition(String id, String ischild, String entityNumber, String subname) {
		QFilter q1 = new QFilter("id", "=", Long.parseLong(id));
		QFilter q2 = new QFilter("entryentity.wherestate", "=", "1");
		QFilter[] filters = new QFilter[]{q1, q2};
		DynamicObjectCollection collection = QueryServiceHelper.query("tctb_custom_datasource",
				"entryentity.id,entryentity.fieldsubname,entryentity.fieldname,entryentity.bizsubname", filters);

		FilterGrid filterGrid = (FilterGrid) this.getControl(Key_filtergridap);
		FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
		FilterCondition fc = filterGridState.getFilterCondition();
		fc.getFilterRow().clear();
		List<Map<String, Object>> filterColumns = handlerFilterColumns(collection, ischild, entityNumber, subname);
		filterGrid.setFilterColumns(filterColumns);
		if (ischild.equals("false") && !StringUtils.isEmpty(subname)) {
			filterGrid.setEntityNumber(subname);
		} else {
			filterGrid.setEntityNumber(entityNumber);
		}
		filterGrid.SetValue(fc);
		this.getView().updateView(Key_filtergridap);
	}

	/**
	 * 数据过滤字段_处理
	 *
	 * @param collection
	 * @return
	 */
	private List<Map<String, Object>> handlerFilterColumns(DynamicObjectCollection collection, String ischild,
														   String entityNumber, String subname) {

		// Columns start from the entity's full metadata; the sub entity replaces them under the
		// same ischild/subname rule used by getText.
		List<Map<String, Object>> filterColumns = createFilterColumns(entityNumber);
		if (ischild.equals("false") && StringUtils.isNotEmpty(subname)) {
			filterColumns = createFilterColumns(subname);
		}
		List<Map<String, Object>> resultColumns = new ArrayList<>();
		// Allowed fields are keyed "fieldsubname_fieldname"; a later duplicate key overwrites the
		// earlier row.
		Map<String, DynamicObject> map = new HashMap<>();
		for (DynamicObject d : collection) {
			map.put(d.getString("entryentity.fieldsubname") + "_" + d.getString("entryentity.fieldname"), d);
		}
		Map<String, String> addedKeys = new HashMap<>();
		for (Map<String, Object> entry : filterColumns) {
			String table = (String) entry.get("entryEntity");
			Object type = entry.get("type");
			String fieldName = (String) entry.get("fieldName");
			// A column matches first on "entryEntity_<first part of fieldName>", for example
			// entryEntity "e1" with fieldName "material.number" gives "e1_material". It then falls
			// back to "entityId_<full fieldName>".
			String key = table + "_" + fieldName.split("\\.")[0];
			String entityId = (String) entry.get("entityId");
			String key2 = entityId + "_" + fieldName;
			DynamicObject temp = map.get(key);
			boolean isTwo = false;
			if (null == temp) {
				temp = map.get(key2);
				isTwo = true;
			}
			if (null != temp) {
				// Base data captions keep their text with dots removed; other fields take the
				// source's bizsubname as caption.
				if ("basedata".equals(type)) {
					String caption = (String) entry.get("fieldCaption");
					entry.put("fieldCaption", caption.replaceAll("\\.", ""));
				} else {
					entry.put("fieldCaption", temp.get("entryentity.bizsubname"));
				}
				// Records the key that matched so a later column matching the same key is dropped;
				// this keeps one column per allowed field, for example one of "material.number"
				// and "material.name".
				if (null == addedKeys.get(key) || (isTwo && null == addedKeys.get(key2))) {
					resultColumns.add(entry);
					if (isTwo) {
						addedKeys.put(key2, key2);
					} else {
						addedKeys.put(key, key);
					}
				}
			}

		}
		// Captions still containing a dot are shortened after matching.
		renameFieldCaption(resultColumns);
		return resultColumns;
	}

	private List<Map<String, Object>> createFilterColumns(String entityNumber) {
		EntityTypeUtil entityTypeUtil = new EntityTypeUtil();
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
		return entityTypeUtil.getFilterColumns(entityType);
	}

	/**
	 * Base data captions lose all dots; other captions keep only the second dot-separated part,
	 * for example "Entry.Amount" becomes "Amount" and "A.B.C" becomes "B".
	 */
	private void renameFieldCaption(List<Map<String, Object>> filterColumns) {
		for (Map<String, Object> filterColumn : filterColumns) {
			Object type = filterColumn.get("type");
			String caption = (String) filterColumn.get("fieldCaption");
			if (caption.contains(".")) {
				if ("basedata".equals(type)) {
					filterColumn.put("fieldCaption", caption.replaceAll("\\.", ""));
				} else {
					filterColumn.put("fieldCaption", caption.split("\\.")[1]);
				}
			}
		}
	}

	@Override
	public void beforeF7Select(BeforeFilterF7SelectEvent beforeFilterF7SelectEvent) {

	}

	/**
	 * Removes all rows from the filter grid's condition while keeping its columns and entity, then
	 * refreshes the control.
	 */
	private void initFilterGrid() {
		FilterGrid filterGrid = (FilterGrid) this.getControl(Key_filtergridap);
		FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
		FilterCondition fc = filterGridState.getFilterCondition();
		fc.getFilterRow().clear();
		filterGrid.SetValue(fc);
		this.getView().updateView(Key_filtergridap);
	}

	/**
	 * 保存数据源分录的过滤信息
	 */
	private void saveCurrentFilterInfo(int row) {
		// Same as the no-argument overload but writes to the given row instead of the cached one;
		// saveRule uses it so an append or submit saves the filter into a chosen row.
		EntryGrid entryGrid = getView().getControl(ENTRYENTITY);
		DynamicObject[] dynamicObjects = entryGrid.getEntryData().getDataEntitys();
		if (EmptyCheckUtils.isNotEmpty(dynamicObjects)) {
			if (row + 1 > dynamicObjects.length){
				return;
			}
			DynamicObject current = dynamicObjects[row];
			getModel().setValue("filterjsond", getWhere(), row);
			if (EmptyCheckUtils.isNotEmpty(current.getString("fieldid"))) {
				getModel().setValue("filtertextd", getText(current.getString("fieldid")), row);
			}
		}
	}

	/**
	 * 获取当前第几行
	 */
	private int getCurrentSubRow() {
		// 默认为第0行,给规则一个默认的数据源
		Object row = getPageCache().get(SUB_ENTRYENTITY_CURRENT_ROW);
		// The cache stores the index as a string, so it is parsed back; an absent value gives row
		// 0.
		return EmptyCheckUtils.isEmpty(row) ? 0 : Integer.parseInt(String.valueOf(row));
	}

}
