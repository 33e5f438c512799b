/*
 * Seeds the default module tree in one DAO transaction: a root module and ten child modules that
 * name it as parent, each with a localized title from Inter and an emb: path. Seeding is skipped
 * when any Module row already exists, so defaults appear only in an empty table. The job is a
 * singleton from getInstance, and the Module class is loaded by name and cached for the lookup.
 */
package com.fr.fs.datainit;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.DataInitJob;
import com.fr.fs.base.entity.Module;

public class ModuleDataInitJob implements DataInitJob {
	private static ModuleDataInitJob SC = new ModuleDataInitJob();
	
	
	private ModuleDataInitJob() {}
	
	
	public static ModuleDataInitJob getInstance() {
		return SC;
	}


	public String errorInfo() {
		return "Default module data inited failed!";

	}

	
	public void initData(DAOSession session, boolean resetCurrentData)
			throws Exception {
		try {
			session.beginTransaction();
			// Checks for any Module at all, not a particular one, so a table holding even one
			// unrelated module receives no defaults.
			if (session.list(ModuleDataInitJob.getModuleClass()).size() > 0) {
				session.commit();
				return;
			}
			Module module = new Module(Inter.getLocText("Platform_Module_FSManager"), "emb:emb:fsmanager", "", -1L);
			session.save(module);
			// Each child takes module.getId() as read after the root was saved. The root itself
			// was given -1L in that same position.
			session.save(new Module(Inter.getLocText("Platform_Module_ReportManager"), "emb:reportmanager", "", module.getId()));
			session.save(new Module(Inter.getLocText("Platform_Module_Customer"), "emb:customer", "", module.getId()));
			session.save(new Module(Inter.getLocText("Platform_Module_WidgetletManager"), "emb:widgetmanager", "", module.getId()));
			session.save(new Module(Inter.getLocText("platform_Module_ServerSettings"), "emb:serversettings", "", module.getId()));
			session.save(new Module(Inter.getLocText("Platform_Module_PostManager"), "emb:postmanager", "", module.getId()));
			session.save(new Module(Inter.getLocText("Platform_Module_DataSetting"), "emb:datasettings", "", module.getId()));
			session.save(new Module(Inter.getLocText("Platform_Module_RegisterInfo"), "emb:registerinfo", "", module.getId()));
			session.save(new Module(Inter.getLocText("Platform_Module_Monitor"), "emb:monitor", "", module.getId()));
			session.save(new Module(Inter.getLocText("Platform_Module_AccessInfo"), "emb:accessinfo", "", module.getId()));
			session.save(new Module(Inter.getLocText("Platform_Module_Log"), "emb:log", "", module.getId()));

			session.commit();
		} catch (Exception e) {
			try {
				session.rollback();
			} catch (Exception e1) {
				FRContext.getLogger().error("RollBack Failed : " + e.getMessage(), e);
			}
			// A rollback failure is logged with the original exception, which is rethrown.
			// closeTransaction runs on every path, including the early return.
			throw e;
		} finally {
			session.closeTransaction();
		}
		
	}


	static Class moduleClass;

	static Class loadClass(String className) { try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class getModuleClass() {
		return moduleClass == null ? (moduleClass=loadClass("com.fr.fs.base.entity.Module")): moduleClass;

	}
}
