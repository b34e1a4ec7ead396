/*
 * Lists a fixed set of project links with pictures and opens the tapped one in whatever app
 * handles web addresses. The records are built once the host activity exists, then wrapped in
 * ProjectsAdapter and set as the list adapter. A click maps back to a record through its id.
 */
package ru.misatec.mobikprfru;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;

import java.util.ArrayList;

public class ProjectsLinks extends SherlockListFragment {
	public ArrayList<ProjectRecord> rec;
	ProjectsAdapter projectsAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is rebuilt on every onActivityCreated, so a recreated fragment gets a new list
        // rather than duplicate entries. Records with resid 0 get no picture set.
        rec = new ArrayList<ProjectRecord>();
        rec.add(new ProjectRecord(1, "Вестник организационно-партийной и кадровой работы", "http://kprf-org.ru/", R.drawable.pl_org));
        rec.add(new ProjectRecord(2, "Официальный сайт Юридической службы ЦК КПРФ", "http://pravo.misatec.ru/", R.drawable.pl_pravo));
        rec.add(new ProjectRecord(3, "Официальный интернет-сайт ЛКСМ РФ", "http://komsomolrf.ru/", R.drawable.pl_lksm));
        rec.add(new ProjectRecord(4, "Телеканал КПРФ ТВ", "http://kprf.tv/", R.drawable.pl_kprftv));
        rec.add(new ProjectRecord(5, "Онлайн-журнал Политическое просвещение", "http://www.politpros.com/", R.drawable.pl_politproscom));
        rec.add(new ProjectRecord(6, "Телеканал Красная линия", "http://rline.tv/", R.drawable.pl_rline));
        rec.add(new ProjectRecord(7, "Газета Правда", "http://www.gazeta-pravda.ru/", 0));
        rec.add(new ProjectRecord(8, "Всероссийское Созидательное Движение Русский Лад", "http://www.rulad.ru/", 0));
        rec.add(new ProjectRecord(9, "Интернет телеканал Рассвет ТВ и радио Слово", "http://www.rassvettv.ru/", 0));
        rec.add(new ProjectRecord(10, "Официальный сайт газеты Советская Россия", "http://www.sovross.ru/", 0));
        rec.add(new ProjectRecord(11, "Антикоррупционный комитет им. И.В.Сталина", "http://beyvora.ru/", 0));
        rec.add(new ProjectRecord(12, "Официальный сайт движения АНТИ-НАТО", "http://anti-nato.com/", 0));
        rec.add(new ProjectRecord(13, "Центр исследований политической культуры России", "http://cipkr.ru/", 0));
        // getActivity is non-null here because the activity has been created. The adapter reads
        // rec by position, so rec and the shown list stay in step.
        projectsAdapter = new ProjectsAdapter(getActivity(), R.layout.project_item, rec);
        setListAdapter(projectsAdapter);
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	 // ArrayAdapter reports each item's position as its id, so id indexes rec directly.
    	 // ACTION_VIEW with an http URI lets the system choose which app opens the page.
    	 Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( rec.get((int)id).url ) );
    	 startActivity(browse);
    }
}
